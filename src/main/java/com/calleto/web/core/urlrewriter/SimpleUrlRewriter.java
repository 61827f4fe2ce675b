/*
 * Appends a fixed search path to URLs that start with one fixed prefix and returns every other URL
 * unchanged, logging in both cases.
 */
package com.calleto.web.core.urlrewriter;

import com.jfinal.log.Log;

@Rewriter(name = "rw1", order = "1")
public class SimpleUrlRewriter implements UrlRewriter {

	private static Log LOG = Log.getLog("SimpleUrlRewriter");

	@Override
	public String rewrite(String url) {
		// url must be non-null, because the prefix test runs before any logging.
		if (url.startsWith("https://www.baidu.com")) {
			url += "/s?wd=jfinal&oq=jfinal";
			LOG.info("new url = " + url);
			return url;
		}

		LOG.info("src url = " + url);
		return url;
	}

}
