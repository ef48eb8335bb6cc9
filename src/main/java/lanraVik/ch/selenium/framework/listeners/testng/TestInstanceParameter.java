/*
 * Marks fields for runtime reflective lookup, carrying an optional string that defaults to empty
 * when omitted.
 */
package lanraVik.ch.selenium.framework.listeners.testng;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestInstanceParameter {

	String value() default "";
}
