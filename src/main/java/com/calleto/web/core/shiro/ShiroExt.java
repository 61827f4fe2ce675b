package com.calleto.web.core.shiro;

import com.calleto.core.model.SimpleUser;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * 封装基于Shiro的页面安全扩展
 * 
 * 
 **/
public class ShiroExt {
	/**
	 * Separator for hasAnyRoles. The names between separators are trimmed.
	 */
	private static final String NAMES_DELIMETER = ","; 

	protected Subject getSubject(){
		return SecurityUtils.getSubject();
	}

	/**
	 * 验证当前用户是否拥有某个角色
	 * @param roleName
	 * @return
	 */
	public boolean hasRole(String roleName){
		// A null or empty role name is false without asking Shiro, so lacksRole returns true for
		// it.
		if(getSubject() != null
				&& roleName != null && roleName.length()>0
				&& getSubject().hasRole(roleName)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 验证当前用户是否没有某个角色
	 * @param roleName
	 * @return
	 */
	public boolean lacksRole(String roleName){
		return !hasRole(roleName);
	}

	/**
	 * 验证当前用户是否拥有某个角色,roleNames可以是多个，使用“，”分隔
	 * @param roleNames role1,role2...
	 * @return
	 */
	public boolean hasAnyRoles(String roleNames){
		boolean hasAnyRole = false;  
		Subject subject = getSubject();  

		if(subject != null 
				&& roleNames != null &&  roleNames.length()>0){
			// For example, "admin, user" is checked as "admin" then "user", and the first match
			// stops the loop. A null or empty list gives false.
			for (String role : roleNames.split(NAMES_DELIMETER)) {  
				if (subject.hasRole(role.trim())) {  
					hasAnyRole = true;  
					break;  
				}  
			}
		} 
		return hasAnyRole;
	}

	/**
	 * 验证当前用户是否拥有某个权限
	 * 验证时候支持通配，例如user:create:1表示某个用户创建的权限
	 * @param permission
	 * @return
	 */
	public boolean hasPermission(String permission){
		// A null or empty permission is false, so lacksPermission returns true for it.
		if(getSubject() != null
				&& permission != null && permission.length()>0
				&& getSubject().isPermitted(permission)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 验证当前用户是否没有某个权限
	 * 验证时候支持通配，例如user:create:1表示某个用户创建的权限
	 * @param permission
	 * @return
	 */
	public boolean lacksPermission(String permission){
		return !hasPermission(permission);
	}

	/**
	 * 验证当前用户是否已经登陆
	 * @return
	 */
	public boolean isAuthenticated(){
		if(getSubject() != null
				&& getSubject().isAuthenticated()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 验证当前用户是否没有登陆
	 * @return
	 */
	public boolean isNotAuthenticated(){
		return !isAuthenticated();
	}

	/**
	 * 验证当前用户是否是“识别”用户，identity user，可能是rememberme的或者authed的
	 * <p/>
	 * This implementation merely returns the result of an expression reading

	 * <pre>
	 * getSubject() != null &&
	 * getSubject().getPrincipal() != null;
	 * </pre>
	 *
	 * @return the result of an expression reading
	 * <pre>
	 * getSubject() != null &&
	 * getSubject().getPrincipal() != null;
	 * </pre>
	 */
	public boolean isUser() {
		// True for remembered users as well as users who logged in during this session.
		if(getSubject() != null
				&& getSubject().getPrincipal() != null){
			return true;
		}else{
			return false;
		}
	}

	/**判断是否为指定用户，当前用户须已被识别*/
	public boolean isUsername(String username){
		if(getSubject() != null
				&& getSubject().getPrincipal() != null){
			// The principal must be a SimpleUser, as both realms here store one.
			SimpleUser sUser = (SimpleUser) getSubject().getPrincipal();
			return sUser.getUsername().equals(username);
		}else{
			return false;
		}
	}


	/**
	 * Returns <code>true</code> if the current Subject has no known identity.
	 * <p/>
	 * This implementation merely returns the result of an expression reading the inverse:
	 * <pre>
	 * return !isUser();</pre>
	 *
	 * @return <code>true</code> if the current Subject has no known identity,
	 * <code>false</code> otherwise.
	 */
	public boolean isGuest() {
		return !isUser();
	}

	/**
	 * Returns the principal's toString, or "Guest" when there is no subject or no principal.
	 */
	public String principal() {
		if (getSubject() != null) {
			Object principal = getSubject().getPrincipal();
			if (principal != null) {
				return principal.toString();
			}
		}
		return "Guest";
	}
}
