/* Stand-in for the maker's JFinal fork (2.2-java8-v6): marks a Runnable as a cron4j job with its scheduling pattern. */
package com.jfinal.plugin.scheduler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cron {

	/** cron4j 调度表达式，例如 "0 2 * * *" */
	String value();
}
