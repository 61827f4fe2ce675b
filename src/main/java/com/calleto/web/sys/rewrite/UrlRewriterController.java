/*
 * Sends an authenticated user to whatever address the application's current URL rewriter produces
 * for a given url.
 */
package com.calleto.web.sys.rewrite;

import com.jfinal.core.ActionKey;
import com.calleto.core.annotation.MappingTo;
import com.calleto.web.core.controller.BaseController;
import com.calleto.web.core.urlrewriter.UrlRewriter;
import com.calleto.web.core.urlrewriter.UrlRewriterManager;

import org.apache.shiro.authz.annotation.RequiresAuthentication;

@RequiresAuthentication
@MappingTo("/sys/urlRewriter")
public class UrlRewriterController extends BaseController {

    @ActionKey("/rewrite")
    public void rewrite(String url) {
        UrlRewriter rewriter = UrlRewriterManager.me().getUrlRewriter();
        // The rewriter is looked up from the manager on every request rather than kept in the
        // controller.
        this.redirect(rewriter.rewrite(url));
    }

}
