/* Stand-in for the maker's JFinal fork (2.2-java8-v6): @Param names an action parameter and its default value. */
package com.jfinal.core.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {

	/** 请求参数名，为空时使用方法参数名 */
	String value() default "";

	/** 参数缺省或为空时的默认值 */
	String defaultValue() default "";
}
