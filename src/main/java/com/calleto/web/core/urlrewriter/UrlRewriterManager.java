/*
 * Process-wide singleton that owns one composite rewriter: add appends to it, and getUrlRewriter
 * hands out that same live instance, so rewriters added later also apply through references
 * obtained earlier.
 */
package com.calleto.web.core.urlrewriter;

public class UrlRewriterManager {

	private final CompositeUrlRewriter compositeUrlRewriter = new CompositeUrlRewriter();
	
	//单例方式 
    private static final UrlRewriterManager me = new UrlRewriterManager();
	
	private UrlRewriterManager() {	
	}
	
	public static UrlRewriterManager me() {
		return me;
	}
	
	
	/**
	 * 添加一个UrlRewriter。
	 */
	public void add(UrlRewriter urlRewriter) {
		compositeUrlRewriter.add(urlRewriter);
	}
	
	/**
	 * 外部获取url重写器
	 * @return
	 */
	public UrlRewriter getUrlRewriter(){
		return compositeUrlRewriter;
	}
	
}
