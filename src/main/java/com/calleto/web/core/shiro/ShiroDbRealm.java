/*
 * Shiro realm for username/password logins: it loads the account by username, rejects blank names,
 * unknown users and locked accounts, and returns a SimpleAuthenticationInfo whose principal is a
 * SimpleUser with organisation and role data. The stored password column is returned as the
 * credentials, so the password itself is checked by the realm's configured credentials matcher.
 */
package com.calleto.web.core.shiro;

import com.jfinal.kit.StrKit;
import com.calleto.core.model.SimpleUser;
import com.calleto.web.sys.org.Org;
import com.calleto.web.sys.user.User;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;

public class ShiroDbRealm extends AbstractAuthorizingRealm {

	public ShiroDbRealm() {
		setAuthenticationTokenClass(UsernamePasswordToken.class);
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
		UsernamePasswordToken authcToken = (UsernamePasswordToken) token;  
		String accountName = authcToken.getUsername();

		if(StrKit.isBlank(accountName)){
			throw new AuthenticationException("用户名不可以为空");
		}

		//根据用户名从数据库获取用户  
		//1用户存在，2密码(正确，错误)，3是否被锁定
		User user = User.DAO.findByUsername(accountName);

		if(user==null){
			throw new AuthenticationException("用户名或者密码错误");
		}

		if(User.IS_LOCKED_ON.equals(user.getIsLocked())){
			throw new LockedAccountException("该用户已被锁定");
		}

		// The principal carries id, username, description and type; the org code is set only when
		// the user's org row exists.
		SimpleUser sUser = new SimpleUser(user.getId(),user.getStr("username"),user.getStr("description"),user.getStr("type"));

		sUser.setOrgId(user.getOrgId());
		sUser.setOrgName(user.getOrgName());
		sUser.setOrgPath(user.getOrgPath());
	
		Org org = user.getOrg();
		if(org!=null){
			sUser.setOrgCode(org.getCode());
		}

		sUser.setRoleNames(getRoleNames(user));
		return new SimpleAuthenticationInfo(sUser,user.getStr("password"),getName());			
	}

}
