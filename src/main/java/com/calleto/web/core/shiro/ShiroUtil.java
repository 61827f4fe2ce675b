package com.calleto.web.core.shiro;

import com.calleto.core.model.SimpleUser;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * Static helpers for checking roles, permissions and login state of the current subject.
 *
 */
public class ShiroUtil {

	private static final String NAMES_DELIMETER = ",";

	private ShiroUtil() {
	}

	/**
	 * Get subject.
	 * 
	 * @return
	 */
	protected static Subject getSubject() {
		return SecurityUtils.getSubject();
	}

	/**
	 * Select single role.
	 * 
	 * @param roleName
	 *            role name
	 * @return boolean return true if user select the role.
	 */
	public static boolean hasRole(String roleName) {
		// Null or empty role names give false without asking the subject, so lacksRole returns
		// true for them.
		return getSubject() != null && roleName != null && roleName.length() > 0 && getSubject().hasRole(roleName);
	}

	/**
	 * Select none of single role.
	 * 
	 * @param roleName
	 * @return
	 */
	public static boolean lacksRole(String roleName) {
		return !hasRole(roleName);
	}

	/**
	 * Select any one of roles.
	 * 
	 * @param roleNames
	 *            such as: role1,role2... Note: roles are separated by 'comma',
	 *            surrounding spaces are trimmed
	 * @return boolean return true if user select any of roleNames
	 */
	public static boolean hasAnyRoles(String roleNames) {
		boolean hasAnyRole = false;
		Subject subject = getSubject();
		// Null or empty input gives false. Each comma-separated name is trimmed, so "admin, user"
		// checks "admin" and then "user", and the first match ends the loop.
		if (subject != null && roleNames != null && roleNames.length() > 0) {
			// Iterate through roles and check to see if the user has one of the roles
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
	 * Select single permission
	 * @param permission
	 * @return
	 */
	public static boolean hasPermission(String permission) {
		return getSubject() != null && permission != null && permission.length() > 0
				&& getSubject().isPermitted(permission);
	}

	/**
	 * Select none of single permission
	 * @param permission
	 * @return
	 */
	public static boolean lacksPermission(String permission) {
		return !hasPermission(permission);
	}

	/**
	 * Judge user whether operated login.
	 * @return
	 */
	public static boolean isAuthenticated() {
		return getSubject() != null && getSubject().isAuthenticated();
	}

	/**
	 * Judge user whether haven't operated the login action.
	 * @return
	 */
	public static boolean isNotAuthenticated() {
		return !isAuthenticated();
	}

	/**
	 * Judge whether a principal is saved for the current subject.
	 * @return
	 */
	public static boolean isUser() {
		// True whenever a principal is present, even if this session did not log in, so it can be
		// true while isAuthenticated is false.
		return getSubject() != null && getSubject().getPrincipal() != null;
	}

	/**
	 * Check current user is the specify user name
	 * @param username
	 * @return
	 */
	public static boolean isUsername(String username) {
		if (getSubject() != null && getSubject().getPrincipal() != null) {
			// The cast requires the principal to be a SimpleUser. A null username argument gives
			// false.
			SimpleUser sUser = (SimpleUser) getSubject().getPrincipal();
			return sUser.getUsername().equals(username);
		}
		return false;
	}

	/**
	 * Judge user whether haven't operated the logged-in action.
	 * @return
	 */
	public static boolean isGuest() {
		return !isUser();
	}

	/**
	 * Get saved princal, return guest if no login user.
	 * @return
	 */
	public static String principal() {
		if (getSubject() != null) {
			// Get principal value.
			Object principal = getSubject().getPrincipal();
			if (principal != null) {
				return principal.toString();
			}
		}
		// Returned when there is no subject or no principal.
		return "Guest";
	}

}
