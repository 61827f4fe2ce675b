/*
 * Base for Shiro realms that supplies only authorization, so subclasses provide authentication.
 * The role names carried by the signed-in SimpleUser are looked up as Role rows. Each role's name
 * becomes a Shiro role, and the code of every resource that role holds becomes a string
 * permission.
 */
package com.calleto.web.core.shiro;

import com.calleto.core.model.SimpleUser;
import com.calleto.web.sys.resource.Resource;
import com.calleto.web.sys.role.Role;
import com.calleto.web.sys.user.User;

import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * 授权：角色取自SimpleUser的角色名，权限为这些角色所拥有资源的code
 */
public abstract class AbstractAuthorizingRealm extends AuthorizingRealm {

	/**
	 * Joins the names with commas and no spaces. For example, roles ADMIN and TEACHER give
	 * "ADMIN,TEACHER", and a user with no roles gives an empty string.
	 */
	protected String getRoleNames(User user) {
		StringBuilder roleNames = new StringBuilder();
		for (Role role : user.getRoles()) {
			if (roleNames.length() > 0) {
				roleNames.append(",");
			}
			roleNames.append(role.getName());
		}
		return roleNames.toString();
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// The primary principal must be a SimpleUser, or this cast throws.
		SimpleUser sUser = (SimpleUser) principals.getPrimaryPrincipal();
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		for (Role role : Role.findRolesByRoleNames(sUser.getRoleNames())) {
			info.addRole(role.getName());
			for (Resource resource : role.getResources()) {
				info.addStringPermission(resource.getCode());
			}
		}
		return info;
	}
}
