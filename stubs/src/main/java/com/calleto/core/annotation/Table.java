/* Stand-in for the maker's core framework (com.calleto.core): table mapping of a model, scanned by WebAppConfig. */
package com.calleto.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String value();

	String id() default "id";

	String configName() default "main";
}
