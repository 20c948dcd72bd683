/*
 * Parameter annotation kept at runtime and documented, carrying a value and an encoding name that
 * default to empty and "binary"; reflection can read both.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Documented
public @interface EncodedParam2 {
    String value() default "";
    String encoding() default "binary";
}
