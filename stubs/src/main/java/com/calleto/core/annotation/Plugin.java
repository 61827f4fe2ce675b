/* Stand-in for the maker's core framework (com.calleto.core): marks an IPlugin that WebAppConfig adds by itself. */
package com.calleto.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
	String value() default "";

	int order() default 0;
}
