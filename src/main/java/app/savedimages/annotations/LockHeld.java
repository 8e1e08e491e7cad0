/*
 * Qualifier placed directly below LockPossiblyHeld in its qualifier hierarchy.
 */
package app.savedimages.annotations;

import org.checkerframework.framework.qual.InvisibleQualifier;
import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The empty Target list means it cannot be written on any element in source; it is also an
 * invisible qualifier.
 */
@SubtypeOf(LockPossiblyHeld.class)
@InvisibleQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface LockHeld {
}
