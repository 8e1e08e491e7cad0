/*
 * Marker annotation without elements for methods and constructors, retained at runtime so it can
 * be read reflectively.
 */
package app.savedimages.annotations;

import org.checkerframework.framework.qual.InheritedAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Methods that override an annotated method inherit it.
 */
@InheritedAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface QueryMethod {
}
