/* Stand-in for the maker's jfinal zbus plugin (com.jfinal.plugin.zbus) over org.zbus 7.2.2. */
package com.jfinal.plugin.zbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标注的TMsgHandler接收其类型参数对应的事件 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventHandler {
}
