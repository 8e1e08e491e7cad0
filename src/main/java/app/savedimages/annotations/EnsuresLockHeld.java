package app.savedimages.annotations;

import org.checkerframework.framework.qual.InheritedAnnotation;
import org.checkerframework.framework.qual.PostconditionAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Postcondition: when the method returns normally, each expression in value has the LockHeld
 * type. Overriding methods inherit it, and Container lets it repeat.
 */
@InheritedAnnotation
@PostconditionAnnotation(qualifier = LockHeld.class)
@Documented
@Repeatable(EnsuresLockHeld.Container.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface EnsuresLockHeld {
    @PostconditionAnnotation(qualifier = LockHeld.class)
    @InheritedAnnotation
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface Container {
        EnsuresLockHeld[] value();
    }

    String[] value();
}
