/*
 * Test endpoints under /sys/test. signTest checks a signed request against one fixed app id and
 * secret and answers with ok or fail JSON. index renders a template page.
 */
package com.calleto.web.sys.test;

import cn.edu.xjtu.ic.api.result.Ajax;
import cn.edu.xjtu.ic.api.server.SignVerifier;
import cn.edu.xjtu.ic.api.server.VerifyResult;
import cn.edu.xjtu.ic.api.server.appidmanager.AppidManager;
import cn.edu.xjtu.ic.api.server.appidmanager.impl.SimpleAppidManager;

import com.calleto.core.annotation.MappingTo;
import com.calleto.web.core.controller.BaseController;

/**
 * TestController
 */
@MappingTo("/sys/test")
public class TestController extends BaseController {

	/**
	 * Built once and shared by all requests; the verifier resolves credentials through this
	 * single-app manager.
	 */
	private static final AppidManager am = new SimpleAppidManager("APP_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER");
	private static final SignVerifier verifier = new SignVerifier(am);
	public void signTest(String code,Integer age){
		// Verification reads the whole request, not the method's declared parameters.
		VerifyResult ret = verifier.verify(getRequest());
		if (!ret.isOk()) {
			renderJson(Ajax.fail(ret.getErrorMsg()));
			// Returning here keeps the success JSON from being rendered over the failure response.
			return;
		}
		
		renderJson(Ajax.ok());
	}
	
	public void index() {
		render("/com/calleto/web/sys/test/tpl/index.btl");
	}
}
