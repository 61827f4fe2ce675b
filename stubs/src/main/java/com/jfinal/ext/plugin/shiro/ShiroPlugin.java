/* Stand-in for the maker's JFinal fork (2.2-java8-v6): maps every action key to the Shiro annotations of its
 * controller class and method, for ShiroInterceptor. */
package com.jfinal.ext.plugin.shiro;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresGuest;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.apache.shiro.authz.annotation.RequiresUser;

import com.jfinal.config.Routes;
import com.jfinal.core.ActionKey;
import com.jfinal.core.Controller;
import com.jfinal.plugin.IPlugin;

public class ShiroPlugin implements IPlugin {

	private static final String SLASH = "/";

	private static final List<Class<? extends Annotation>> SHIRO_ANNOTATIONS = Arrays.<Class<? extends Annotation>> asList(
			RequiresRoles.class, RequiresPermissions.class, RequiresAuthentication.class, RequiresUser.class, RequiresGuest.class);

	/** actionKey -> 该 action 需要校验的 Shiro 注解 */
	static volatile Map<String, List<Annotation>> authzMap = Collections.emptyMap();

	static volatile String loginUrl;

	static volatile String unauthorizedUrl;

	private final Routes routes;

	private String loginUrlValue;

	private String successUrl;

	private String unauthorizedUrlValue;

	private String extName;

	public ShiroPlugin(Routes routes) {
		this.routes = routes;
	}

	@Override
	public boolean start() {
		Set<String> excludedMethodName = new HashSet<String>();
		for (Method m : Controller.class.getMethods())
			excludedMethodName.add(m.getName());
		for (Method m : Controller.class.getDeclaredMethods())
			excludedMethodName.add(m.getName());

		Map<String, List<Annotation>> map = new HashMap<String, List<Annotation>>();
		for (Entry<String, Class<? extends Controller>> entry : routes.getEntrySet()) {
			Class<? extends Controller> controllerClass = entry.getValue();
			List<Annotation> classAnns = getShiroAnnotations(controllerClass.getAnnotations());
			for (Method method : controllerClass.getMethods()) {
				if (excludedMethodName.contains(method.getName()))
					continue;
				List<Annotation> anns = new ArrayList<Annotation>();
				if (method.getAnnotation(ClearShiro.class) == null)
					anns.addAll(classAnns);
				anns.addAll(getShiroAnnotations(method.getAnnotations()));
				if (!anns.isEmpty())
					map.put(buildActionKey(entry.getKey(), method), anns);
			}
		}
		authzMap = map;
		loginUrl = loginUrlValue;
		unauthorizedUrl = unauthorizedUrlValue;
		return true;
	}

	@Override
	public boolean stop() {
		authzMap = Collections.emptyMap();
		return true;
	}

	private static List<Annotation> getShiroAnnotations(Annotation[] annotations) {
		List<Annotation> result = new ArrayList<Annotation>();
		for (Class<? extends Annotation> type : SHIRO_ANNOTATIONS) {
			for (Annotation a : annotations) {
				if (a.annotationType() == type)
					result.add(a);
			}
		}
		return result;
	}

	/** 与 ActionMapping 相同的 actionKey 规则 */
	private static String buildActionKey(String controllerKey, Method method) {
		ActionKey ak = method.getAnnotation(ActionKey.class);
		if (ak != null) {
			String actionKey = ak.value().trim();
			return actionKey.startsWith(SLASH) ? actionKey : SLASH + actionKey;
		}
		if (method.getName().equals("index"))
			return controllerKey;
		return controllerKey.equals(SLASH) ? SLASH + method.getName() : controllerKey + SLASH + method.getName();
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrlValue = loginUrl;
	}

	public void setSuccessUrl(String successUrl) {
		this.successUrl = successUrl;
	}

	public void setUnauthorizedUrl(String unauthorizedUrl) {
		this.unauthorizedUrlValue = unauthorizedUrl;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}
}
