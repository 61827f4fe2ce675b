/*
 * JFinal controller at the root path that handles sign-in, sign-out and the home page through
 * Shiro. A GET to /login shows the form, or redirects a user who is already signed in. A POST logs
 * in, stores the full User row in the session as userDetail and goes home, or flashes an error
 * back to the login page. /index builds the page from the user's menu tree, cached per user id,
 * and from the welcome page of the user's role.
 */
package com.calleto.web.sys.login;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.aop.Before;
import com.jfinal.core.ActionKey;
import com.jfinal.ext.flash.FlashInterceptor;
import com.jfinal.plugin.ehcache.CacheKit;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.model.SimpleUser;
import com.calleto.web.core.controller.BaseController;
import com.calleto.web.sys.rolewelcome.RoleWelcome;
import com.calleto.web.sys.user.User;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.subject.Subject;

/**
 * 登录、退出和主页
 */
@MappingTo("/")
public class LoginController extends BaseController {

	/**
	 * GET 显示登录页，POST 登录
	 */
	@ActionKey("/login")
	@Before(FlashInterceptor.class)
	public void login() {
		Subject subject = SecurityUtils.getSubject();
		// Any method other than POST, HEAD included, only shows the page.
		if (!"POST".equalsIgnoreCase(getRequest().getMethod())) {
			if (subject.isAuthenticated()) {
				redirect("/index.do");
			} else {
				render("/com/calleto/web/sys/login/tpl/login.btl");
			}
			return;
		}

		String username = getPara("username");
		try {
			subject.login(new UsernamePasswordToken(username, getPara("password")));
		} catch (AuthenticationException e) {
			// 配置了多个Realm时，Shiro只抛出笼统的异常，锁定的用户在此区分
			User user = username == null ? null : User.DAO.findByUsername(username);
			// A locked user gets the specific message. Every other failure, including an unknown
			// username, gets the generic one.
			loginFail(user != null && User.IS_LOCKED_ON.equals(user.getIsLocked()) ? "该用户已被锁定" : "用户名或者密码错误");
			return;
		}

		SimpleUser sUser = (SimpleUser) subject.getPrincipal();
		// The session copy is the full User row, while the Shiro principal stays the lighter
		// SimpleUser.
		setSessionAttr("userDetail", User.DAO.findById(sUser.getId()));
		redirect("/index.do");
	}

	private void loginFail(String msg) {
		// FlashInterceptor, which wraps the login action, carries msg across the redirect so that
		// the next GET can show it.
		FlashInterceptor.setFlash(this, "msg", msg);
		redirect("/login.do");
	}

	@ActionKey("/logout")
	public void logout() {
		SecurityUtils.getSubject().logout();
		redirect("/login.do");
	}

	/**
	 * 主页：当前用户角色的菜单和欢迎页
	 */
	@ActionKey("/index")
	@RequiresAuthentication
	public void index() {
		SimpleUser sUser = getSimpleUser();
		// On a cache miss the tree is built from the role names and stored under the user id.
		// Later menu or role changes show only once that entry is cleared.
		JSONArray menuTree = CacheKit.get(User.CACHE_USER_MENU_TREE, sUser.getId());
		if (menuTree == null) {
			menuTree = User.getMenuTreeTopLeaf(sUser.getRoleNames());
			CacheKit.put(User.CACHE_USER_MENU_TREE, sUser.getId(), menuTree);
		}
		setAttr("menuTree", menuTree);
		setAttr("username", sUser.getUsername());
		setAttr("orgName", sUser.getOrgName());

		// The welcome attributes are set only when the role has a welcome page, so the template
		// must cope with them being absent.
		RoleWelcome rw = getUser().getRoleWelcome();
		if (rw != null) {
			setAttr("welcomeName", rw.getWelcomeName());
			setAttr("welcomePath", rw.getWelcomePath());
		}
		render("/com/calleto/web/sys/login/tpl/index.btl");
	}
}
