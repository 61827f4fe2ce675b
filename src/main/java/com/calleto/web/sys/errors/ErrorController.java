/*
 * Renders the shared error page. @ActionKey maps this action to the top-level /error route instead
 * of a path under /sys/error. The flash interceptor runs first, so flash attributes set before a
 * redirect reach the template.
 */
package com.calleto.web.sys.errors;

import com.jfinal.aop.Before;
import com.jfinal.core.ActionKey;
import com.jfinal.ext.flash.FlashInterceptor;
import com.calleto.core.annotation.MappingTo;
import com.calleto.web.core.controller.BaseController;

/**
 * 出错页面
 **/
@MappingTo("/sys/error")
public class ErrorController extends BaseController {

    @ActionKey("/error")
    @Before(FlashInterceptor.class)
    public void error() {
        render("/com/calleto/web/sys/errors/tpl/error.btl");
    }
}
