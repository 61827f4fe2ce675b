/* Stand-in for the maker's JFinal fork (2.2-java8-v6): enforces the Shiro annotations ShiroPlugin mapped to the action:
 * not signed in -> loginUrl, not permitted -> unauthorizedUrl. */
package com.jfinal.ext.plugin.shiro;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresGuest;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.authz.aop.AuthenticatedAnnotationHandler;
import org.apache.shiro.authz.aop.AuthorizingAnnotationHandler;
import org.apache.shiro.authz.aop.GuestAnnotationHandler;
import org.apache.shiro.authz.aop.PermissionAnnotationHandler;
import org.apache.shiro.authz.aop.RoleAnnotationHandler;
import org.apache.shiro.authz.aop.UserAnnotationHandler;
import org.apache.shiro.subject.Subject;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

public class ShiroInterceptor implements Interceptor {

	private static final Map<Class<? extends Annotation>, AuthorizingAnnotationHandler> HANDLERS = new HashMap<Class<? extends Annotation>, AuthorizingAnnotationHandler>();

	static {
		HANDLERS.put(RequiresRoles.class, new RoleAnnotationHandler());
		HANDLERS.put(RequiresPermissions.class, new PermissionAnnotationHandler());
		HANDLERS.put(RequiresAuthentication.class, new AuthenticatedAnnotationHandler());
		HANDLERS.put(RequiresUser.class, new UserAnnotationHandler());
		HANDLERS.put(RequiresGuest.class, new GuestAnnotationHandler());
	}

	@Override
	public void intercept(Invocation inv) {
		List<Annotation> anns = ShiroPlugin.authzMap.get(inv.getActionKey());
		if (anns != null) {
			for (Annotation a : anns) {
				try {
					HANDLERS.get(a.annotationType()).assertAuthorized(a);
				} catch (AuthorizationException e) {
					// 未登录（或仅 rememberMe 而要求认证）时转到登录页，已登录但无权限时转到无权限页
					Subject subject = SecurityUtils.getSubject();
					boolean toLogin = subject.getPrincipal() == null
							|| (a instanceof RequiresAuthentication && !subject.isAuthenticated());
					inv.getController().redirect(toLogin ? ShiroPlugin.loginUrl : ShiroPlugin.unauthorizedUrl);
					return;
				}
			}
		}
		inv.invoke();
	}
}
