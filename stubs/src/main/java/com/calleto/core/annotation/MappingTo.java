/* Stand-in for the maker's core framework (com.calleto.core): route of a controller, scanned by WebAppConfig. */
package com.calleto.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MappingTo {
	String value();
}
