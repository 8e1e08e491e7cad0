package annotations.typeuse;

import qualifiers.DefaultLocations;
import qualifiers.ParentQualifiers;
import qualifiers.TypeLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Usable on type uses and type parameters, and assumed by default on explicit bounds.
 */
@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@ParentQualifiers({})
@DefaultLocations({TypeLocation.EXPLICIT_LOWER_BOUND, TypeLocation.EXPLICIT_UPPER_BOUND})
public @interface TypeUseAnnotation {
}
