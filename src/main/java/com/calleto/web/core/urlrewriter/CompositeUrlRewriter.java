/*
 * Applies a list of rewriters one after another, feeding each rewriter's output into the next, so
 * several small rewrites act as one compound rewrite.
 */
package com.calleto.web.core.urlrewriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 复合的Url重写器，通过任意个先后顺序的Url重写器构建复合Url重写器
 * 
 * 一般来说，每个UrlRewriter只完成一件原子性的修改任务，如果要完成组合式的修改任务，可通过CompositeUrlRewriter达成
 * 
 */
public class CompositeUrlRewriter implements UrlRewriter {

	List<UrlRewriter> urlRewriterList = new ArrayList<UrlRewriter>();

	public void add(UrlRewriter rewriter) {
		urlRewriterList.add(rewriter);
	}

	@Override
	public String rewrite(final String url) {
		String ret = url;

		// Order of add is order of application: with A then B the result is B(A(url)), and an
		// empty list returns url unchanged.
		for (UrlRewriter rewriter : urlRewriterList) {
			ret = rewriter.rewrite(ret);
		}

		return ret;
	}

}
