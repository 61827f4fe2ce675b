package com.calleto.web.core.urlrewriter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 这个注解用于标注这是一个Url重写器
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Rewriter {

    /**
     * 重写器名称
     * 
     * @return
     */
    String name();

    /**
     * 重写器顺序。值越多，越后面加载
     * 
     * @return
     */
    String order() default "1";
}
