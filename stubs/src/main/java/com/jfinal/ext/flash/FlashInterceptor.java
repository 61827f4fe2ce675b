/* Stand-in for the maker's JFinal fork (2.2-java8-v6): hands the flash values a previous request left in the session
 * (session attribute "_flash_") on as request attributes of this one. */
package com.jfinal.ext.flash;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpSession;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;

public class FlashInterceptor implements Interceptor {

	public static final String FLASH_SESSION_KEY = "_flash_";

	/** 设置下一次请求可取到的 flash 值 */
	@SuppressWarnings("unchecked")
	public static void setFlash(Controller c, String key, Object value) {
		HttpSession session = c.getSession();
		Map<String, Object> flash = (Map<String, Object>) session.getAttribute(FLASH_SESSION_KEY);
		if (flash == null) {
			flash = new HashMap<String, Object>();
		}
		flash.put(key, value);
		session.setAttribute(FLASH_SESSION_KEY, flash);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void intercept(Invocation inv) {
		Controller c = inv.getController();
		HttpSession session = c.getSession(false);
		if (session != null) {
			Map<String, Object> flash = (Map<String, Object>) session.getAttribute(FLASH_SESSION_KEY);
			if (flash != null) {
				session.removeAttribute(FLASH_SESSION_KEY);
				for (Entry<String, Object> e : flash.entrySet()) {
					c.setAttr(e.getKey(), e.getValue());
				}
			}
		}
		inv.invoke();
	}
}
