/* Stand-in for the maker's JFinal fork (2.2-java8-v6): on an action, drops the Shiro annotations of its controller class. */
package com.jfinal.ext.plugin.shiro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClearShiro {
}
