/*
 * Detects the device type before each controller action and stores it as a request attribute,
 * which BeetlJFinalRender then reuses.
 */
package com.calleto.web.core.beetl;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;

public class VariantsInterceptor implements Interceptor 
{
	public void intercept(Invocation ai) 
	{
		Controller c = ai.getController();
		String device = VariantsKit.getDeviceType(c.getRequest());
		c.setAttr(Consts.KEY_VARIANTS, device);
		// The attribute is set before invoking, so the action and its render both see it.
		ai.invoke();
	}
}
