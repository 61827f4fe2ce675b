/*
 * Servlet session listener that raises the shared online count on every session creation and
 * lowers it on every destruction, so the figure tracks HTTP sessions, including visitors who never
 * log in.
 */
package com.calleto.web.core.onlinecounter;

import com.jfinal.log.Log;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class OnlineCounterListener implements HttpSessionListener {
	private static final Log LOG = Log.getLog(OnlineCounterListener.class);
	
	@Override
	public void sessionCreated(HttpSessionEvent se) {
		LOG.info("有用户登录，在线人数加1");
		OnlineCounter.raise();
	}

	@Override
    public void sessionDestroyed(HttpSessionEvent se) {
		LOG.info("有用户登出或者超时，在线人数减1");
		OnlineCounter.reduce();
	}	

}
