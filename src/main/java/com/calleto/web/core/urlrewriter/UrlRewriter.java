package com.calleto.web.core.urlrewriter;

/**
 * Results are chained, so each implementation must return a usable url for the next rewriter.
 */
public interface UrlRewriter {

	/**
	 * 对原始的url地址进行重写
	 * 
	 * @param url
	 * @return
	 */
	String rewrite(String url);

}
