package annotations.typeuse;

import qualifiers.ParentQualifiers;
import qualifiers.QualifierMarker;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@QualifierMarker
@Documented
@Target({})
@ParentQualifiers({})
public @interface SourceRetainedMarker {
}
