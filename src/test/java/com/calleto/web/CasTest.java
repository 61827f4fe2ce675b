/*
 * Tests CAS sign-in in two steps. First, CasAuthenticationInterceptor turns a CAS assertion in the
 * session into an XjtuCasToken request attribute. Then ShiroCasRealm, called directly without a
 * Shiro subject, turns that token into a SimpleUser. Known accounts get their stored roles.
 * Unregistered netids are let in with a default role for employee types 2 and 1 and refused
 * otherwise. Locked accounts and tokens whose user id differs from the account fail.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.calleto.core.model.SimpleUser;
import com.calleto.web.core.shiro.CasAuthenticationInterceptor;
import com.calleto.web.core.shiro.ShiroCasRealm;
import com.calleto.web.core.shiro.XjtuCasToken;
import com.jfinal.core.Controller;
import com.jfinal.plugin.activerecord.Db;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.LockedAccountException;
import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.junit.Test;

/** CAS：断言变为XjtuCasToken；ShiroCasRealm登录已有用户、未注册的教职工/学生（默认角色），拒绝其他 */
public class CasTest extends WebTestBase {

	private final ShiroCasRealm realm = new ShiroCasRealm();

	/**
	 * Uses ticket ST-1 with a fixed name and number. The user id is set equal to the netid, which
	 * is the pairing the credentials check accepts; the mismatch case below changes it.
	 */
	private static XjtuCasToken token(String netid, String type) {
		XjtuCasToken t = new XjtuCasToken("ST-1", netid, "某人", "0001", type);
		t.setUserId(netid);
		return t;
	}

	private SimpleUser signIn(XjtuCasToken t) {
		return (SimpleUser) realm.getAuthenticationInfo(t).getPrincipals().getPrimaryPrincipal();
	}

	/** 经CasAuthenticationInterceptor后的请求属性 */
	private static Map<String, Object> intercept(Object assertion) throws Exception {
		Map<String, Object> cas = new HashMap<>();
		cas.put("uid", "admin");
		cas.put("cn", "管理员");
		cas.put("employeeNumber", "007");
		cas.put("employeeType", "2");
		Map<String, Object> session = new HashMap<>();
		session.put("_const_cas_assertion_", assertion);
		Map<String, Object> attrs = new HashMap<>();
		HttpServletRequest req = TemplateTest.stub(HttpServletRequest.class, attrs, "getParameter", "ST-9",
				"getSession", TemplateTest.stub(HttpSession.class, session),
				"getUserPrincipal", new AttributePrincipalImpl("admin", cas));
		new CasAuthenticationInterceptor().intercept(LibraryTest.invocation(new Controller() {
			@Override
			public HttpServletRequest getRequest() {
				return req;
			}
		}));
		return attrs;
	}

	@Test
	public void casAssertionBecomesTokenThatSignsInKnownUser() throws Exception {
		// With no assertion in the session, the interceptor sets no token.
		assertNull(intercept(null).get("casToken"));
		XjtuCasToken t = (XjtuCasToken) intercept("assertion").get("casToken");
		assertEquals("ST-9", t.getCredentials());
		// The principal's employeeNumber and employeeType attributes become the token's user
		// number and type.
		assertEquals("007", t.getCasUserInfo().getUserno());
		assertEquals("2", t.getCasUserInfo().getUsertype());
		SimpleUser u = signIn(t);
		assertEquals("admin", u.getUsername());
		assertEquals("ROLE_ADMIN", u.getRoleNames());
		assertEquals("1", u.getOrgPath());
		assertEquals("管理员", u.getCasUserInfo().getUsername());
	}

	@Test
	public void unregisteredTeacherOrStudentGetDefaultRoleOthersRefused() throws Exception {
		// A nanoTime suffix gives a netid with no registered account.
		String netid = "cas" + System.nanoTime();
		SimpleUser teacher = signIn(token(netid, "2"));
		assertEquals("ROLE_TEACHER", teacher.getRoleNames());
		// The type is the UserType enum name, stored as text.
		assertEquals("UNREGIST_CAS", teacher.getType());
		assertEquals("ROLE_STUDENT", signIn(token(netid, "1")).getRoleNames());
		// Employee type 3 and an empty netid are both refused.
		assertThrows(AuthenticationException.class, () -> signIn(token(netid, "3")));
		assertThrows(AuthenticationException.class, () -> signIn(token("", "2")));
		// CasCredentialsMatcher：令牌的netid须与取到的账号相同
		XjtuCasToken other = token("admin", "2");
		other.setUserId("sys");
		assertThrows(IncorrectCredentialsException.class, () -> signIn(other));
	}

	@Test
	public void lockedUserRefused() throws Exception {
		String name = "casl" + System.nanoTime();
		// Inserts a CAS user with is_locked '1' directly. The finally block removes the row even
		// if the assertion fails.
		Db.update("insert into sys_user (org_id, org_path, type, username, is_locked) values (1, '1', 'CAS', ?, '1')", name);
		try {
			assertThrows(LockedAccountException.class, () -> signIn(token(name, "2")));
		} finally {
			Db.update("delete from sys_user where username = ?", name);
		}
	}
}
