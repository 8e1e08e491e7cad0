/*
 * Declares a Checker Framework qualifier with no supertypes that is kept only in source and
 * hidden; its empty target list lets no declaration or type use carry it.
 */
package annotations.typeuse;

import org.checkerframework.framework.qual.InvisibleQualifier;
import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@InvisibleQualifier
@Documented
@Target({})
@SubtypeOf({})
public @interface SourceRetainedMarker {
}
