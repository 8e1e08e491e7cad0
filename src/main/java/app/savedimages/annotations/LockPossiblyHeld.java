package app.savedimages.annotations;

import org.checkerframework.framework.qual.DefaultFor;
import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;
import org.checkerframework.framework.qual.InvisibleQualifier;
import org.checkerframework.framework.qual.LiteralKind;
import org.checkerframework.framework.qual.QualifierForLiterals;
import org.checkerframework.framework.qual.SubtypeOf;
import org.checkerframework.framework.qual.TypeUseLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Top of the hierarchy that LockHeld belongs to.
@QualifierForLiterals(LiteralKind.NULL)
@DefaultFor(types = {Void.class}, value = {TypeUseLocation.LOWER_BOUND})
@SubtypeOf({})
@DefaultQualifierInHierarchy
@Documented
@InvisibleQualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface LockPossiblyHeld {
}
