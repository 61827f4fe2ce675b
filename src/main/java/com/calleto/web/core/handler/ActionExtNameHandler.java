/*
 * A JFinal handler that strips a trailing action extension, ".do" by default, from the target.
 */
package com.calleto.web.core.handler;

import com.jfinal.handler.Handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 去除action后缀名,默认处理.do
 */
public class ActionExtNameHandler extends Handler {
	private final String extName;
	public ActionExtNameHandler() {
		this(".do");
	}
	public ActionExtNameHandler(String extName) {
		this.extName = extName;
	}
		
	@Override
	public void handle(String target, HttpServletRequest request, HttpServletResponse response, boolean[] isHandled) {
		// Only targets ending in the extension reach the next handler; for example /user/list.do
		// continues as /user/list.
		if (target.endsWith(extName)) {
			String newTarget = target.substring(0, target.length() - extName.length());
			next.handle(newTarget, request, response, isHandled);
		}
	}

}
