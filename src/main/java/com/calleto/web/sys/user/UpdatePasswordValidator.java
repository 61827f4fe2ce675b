/*
 * Checks the password-change form and, on failure, renders a fail JSON whose message is the text
 * stored under the "msg" attribute.
 */
package com.calleto.web.sys.user;

import com.jfinal.core.Controller;
import com.jfinal.validate.Validator;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;

/**
 * UpdatePasswordValidator
 */
public class UpdatePasswordValidator extends Validator{
	
	@Override
	protected void validate(Controller c) {
		// Each check writes its error text under the same "msg" key that handleError reads;
		// lengths 3 through 16 pass.
		validateString("oldPassword", 3, 16, "msg", "原有密码不能为空");
		validateString("newPassword", 3, 16, "msg", "新密码密码不能为空,新密码长度需大于4，小于16");
		validateString("confirmPassword", 3, 16, "msg", "确认密码不能为空,确认密码长度需大于4，小于16");
		// Equality runs after the length checks; a mismatch also writes to "msg".
		validateEqualField("newPassword","confirmPassword" , "msg" , "两次输入的新密码不一致");
	}
	
	@Override
	protected void handleError(Controller c) {
		AjaxReturn ret = Ajax.fail((String)c.getAttr("msg"));
		c.renderJson(ret);
	}

}
