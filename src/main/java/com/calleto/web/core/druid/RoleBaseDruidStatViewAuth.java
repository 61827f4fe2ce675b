/*
 * Lets only a current user holding the ROLE_SYS role, as ShiroUtil reports, open the Druid
 * statistics view.
 */
package com.calleto.web.core.druid;

import com.jfinal.plugin.druid.IDruidStatViewAuth;
import com.calleto.web.core.shiro.ShiroUtil;

import javax.servlet.http.HttpServletRequest;

public class RoleBaseDruidStatViewAuth implements IDruidStatViewAuth {

	@Override
	public boolean isPermitted(HttpServletRequest request) {
		return ShiroUtil.hasRole("ROLE_SYS");
	}

}
