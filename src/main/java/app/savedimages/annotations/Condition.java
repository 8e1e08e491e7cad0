package app.savedimages.annotations;

import org.checkerframework.framework.qual.ConditionalPostconditionAnnotation;
import org.checkerframework.framework.qual.InheritedAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Conditional postcondition: when the method returns result, every listed expression has the
 * Qualifier type. Overriding methods inherit it, and Container lets it repeat.
 */
@ConditionalPostconditionAnnotation(qualifier = Qualifier.class)
@InheritedAnnotation
@Documented
@Repeatable(Condition.Container.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Condition {
    @ConditionalPostconditionAnnotation(qualifier = Qualifier.class)
    @InheritedAnnotation
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    public @interface Container {
        Condition[] value();
    }

    String[] expression();

    boolean result();
}
