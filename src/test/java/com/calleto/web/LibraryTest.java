/*
 * Tests two library base classes through small subclasses: DictModel resolving dictionary keys to
 * values, and BaseValidator's landline and mobile checks. invocation() builds a JFinal Invocation
 * whose action is Object.hashCode, so an interceptor can run against a stub controller without
 * routing. CasTest reuses it.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;

import com.calleto.web.core.model.DictModel;
import com.calleto.web.core.validate.BaseValidator;
import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Action;
import com.jfinal.core.Controller;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** 应用继承的库类：DictModel、BaseValidator（固话、手机）。BaseCrudTreeController由OrgTest覆盖 */
public class LibraryTest extends WebTestBase {

	public static class Person extends DictModel<Person> {
		@Override
		public void safeSetAttrs(Map<String, Object> map) {
		}
	}

	public static class PhoneValidator extends BaseValidator {
		@Override
		protected void validate(Controller c) {
			// Both fields become required when a notBlank parameter is present, whatever its
			// value.
			boolean notBlank = c.getPara("notBlank") != null;
			validateTel("tel", notBlank, "telMsg", "固话格式错误");
			validateMobile("mobile", notBlank, "mobileMsg", "手机格式错误");
		}

		@Override
		protected void handleError(Controller c) {
		}
	}

	/** 对控制器c的一次action调用（action本身什么也不做） */
	static Invocation invocation(Controller c) throws Exception {
		// The action wraps Object.hashCode, which has no side effects if the interceptor proceeds.
		return new Invocation(new Action("/t", "/t", Controller.class, Object.class.getMethod("hashCode"), "hashCode",
				new Interceptor[0], "/"), c);
	}

	@Test
	public void dictModelPutsDictValueOrAll() {
		Person p = new Person();
		// In the test data, the sex dictionary maps 01 to 男 and 02 to 女.
		assertEquals("男", p.getDictValue("sex", "01"));
		p.put("sex", "02").associatePutWithDict("sex", "sex", "sexName");
		assertEquals("女", p.getStr("sexName"));
		// Key 0 and a blank key both resolve to 全部.
		p.put("sex", "0").associatePutWithDict("sex", "sex", "sexName");
		assertEquals("全部", p.getStr("sexName"));
		p.put("sex", " ").associatePutWithDict("sex", "sex", "sexName");
		assertEquals("全部", p.getStr("sexName"));
	}

	@Test
	public void telAndMobileAcceptedRefusedBlankSkippedUnlessRequired() throws Exception {
		// Accepted forms are a 3- or 4-digit area code, a dash and a 7- or 8-digit number, and an
		// 11-digit mobile starting with 1. An empty mobile passes when it is not required.
		assertEquals("[]", errors("tel", "029-82668888", "mobile", "13912345678").toString());
		assertEquals("[]", errors("tel", "0917-1234567", "mobile", "").toString());
		// Refused forms are a landline without an area code, numbers too short or too long, and a
		// mobile starting with 2.
		assertEquals("[mobileMsg, telMsg]", errors("tel", "82668888", "mobile", "23912345678").toString());
		assertEquals("[mobileMsg, telMsg]", errors("tel", "029-123456", "mobile", "1391234567").toString());
		assertEquals("[mobileMsg, telMsg]", errors("tel", "029-123456789", "mobile", "139123456789").toString());
		// When required and absent, both fields report their error keys.
		assertEquals("[mobileMsg, telMsg]", errors("notBlank", "1").toString());
	}

	/**
	 * Pairs the arguments as name then value. The stub controller answers getPara from them and
	 * records each setAttr name, which is the validator's error key. The TreeSet sorts the names
	 * so the string form is stable.
	 */
	private static Set<String> errors(String... paras) throws Exception {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < paras.length; i += 2) {
			p.put(paras[i], paras[i + 1]);
		}
		Set<String> errors = new TreeSet<>();
		new PhoneValidator().intercept(invocation(new Controller() {
			@Override
			public String getPara(String name) {
				return p.get(name);
			}

			@Override
			public Controller setAttr(String name, Object value) {
				errors.add(name);
				return this;
			}
		}));
		return errors;
	}
}
