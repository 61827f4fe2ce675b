/*
 * Checks sign-in and sign-out through the login form, role-dependent menu links on the home page,
 * and failed logins that redirect back to the form with a flash message.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 登录、退出、主页菜单和欢迎页 */
public class SignInTest extends WebTestBase {

	@Test
	public void signInShowsMenuOfRolesAndWelcomePage() throws Exception {
		Client c = admin();
		Resp index = c.get("/index.do");
		assertEquals(200, index.status);
		// The admin menu links to users but not to resources, while the sys menu links to
		// resources.
		assertTrue(index.body.contains("/sys/user.do"));
		assertTrue(!index.body.contains("/sys/resource.do"));
		assertTrue(sys().get("/index.do").body.contains("/sys/resource.do"));

		c.get("/logout.do");
		assertTrue(c.get("/index.do").location().endsWith("/login.do"));
	}

	@Test
	public void wrongPasswordComesBackToTheFormWithMessage() throws Exception {
		Client c = new Client();
		Resp r = c.post("/login.do", "username", "admin", "password", "bad");
		// A failed login redirects to the form, and the message appears on the next GET of the
		// form.
		assertTrue(r.location().endsWith("/login.do"));
		assertTrue(c.get("/login.do").body.contains("用户名或者密码错误"));
	}

	@Test
	public void lockedOrUnknownUserComesBackToTheForm() throws Exception {
		Client a = admin();
		String name = UserTest.uniq("lk");
		// Creates a user with the UserTest helpers, then locks it through an admin update.
		long id = UserTest.newUser(a, name, "pw1234", 1);
		a.post("/sys/user/update.do", "id", "" + id, "is_locked", "1");
		// Each case lists username, password and expected message. An unknown user gets the same
		// message as a wrong password.
		String[][] cases = { { name, "pw1234", "该用户已被锁定" }, { UserTest.uniq("none"), "pw1234", "用户名或者密码错误" } };
		for (String[] k : cases) {
			Client c = new Client();
			assertTrue(c.post("/login.do", "username", k[0], "password", k[1]).location().endsWith("/login.do"));
			assertTrue(c.get("/login.do").body.contains(k[2]));
			// After a failed login the client is still anonymous.
			assertTrue(c.get("/index.do").location().endsWith("/login.do"));
		}
	}
}
