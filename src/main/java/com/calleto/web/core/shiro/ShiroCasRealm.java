/*
 * Shiro realm for CAS logins: it takes the user data carried by an XjtuCasToken, looks up the
 * local account by netid and returns a SimpleAuthenticationInfo whose principal is a SimpleUser
 * and whose credentials are the netid. CasCredentialsMatcher then compares that netid with the
 * token's principal. A netid with no local account gets in only with a default role chosen by CAS
 * user type, and is otherwise rejected.
 */
package com.calleto.web.core.shiro;

import com.jfinal.kit.StrKit;
import com.calleto.core.model.CasUserInfo;
import com.calleto.core.model.SimpleUser;
import com.calleto.web.core.kit.SettingKit;
import com.calleto.web.sys.org.Org;
import com.calleto.web.sys.user.User;
import com.calleto.web.sys.user.UserType;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.CredentialsMatcher;

/**
 * AuthenticatingRealm
 * 
 *
 */
public class ShiroCasRealm extends AbstractAuthorizingRealm {
	//接收到casToken信息后，将用户的信息都放入在CasToken实例中，使用正常的成功的Token是SimpleAuthenticationInfo
	private final CasCredentialsMatcher casCredentialsMatcher = new CasCredentialsMatcher();

	public ShiroCasRealm() {
		// Limits this realm to XjtuCasToken tokens, so Shiro does not offer it username/password
		// tokens.
		setAuthenticationTokenClass(XjtuCasToken.class);
	}

	@Override
	public CredentialsMatcher getCredentialsMatcher() {
		// Returning the field here means the CAS netid comparison is used regardless of any
		// matcher set from configuration.
		return casCredentialsMatcher;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
		XjtuCasToken authcToken = (XjtuCasToken)token;
		CasUserInfo casUserInfo = authcToken.getCasUserInfo();//从CAS服务器得到的用户信息

		/**
		 * 通过ids得到用户信息
		 */
		String netid = casUserInfo.getUserid();
		// A blank netid aborts before any database lookup.
		if(StrKit.isBlank(netid)){
			throw new AuthenticationException("没有取到NETID，请检查NETID的认证相关设置是否配置正确");
		}

		//判断系统中是否有该用户
		User user = User.DAO.findByUsername(netid);

		if(user==null){
			// Unregistered CAS user: id 0, empty organisation fields and type UNREGIST_CAS, with
			// roles taken only from the settings below.
			SimpleUser sUser = new SimpleUser(0L,casUserInfo.getUserid(),casUserInfo.getUsername(),UserType.UNREGIST_CAS.toString());
			sUser.setOrgId(0L);
			sUser.setOrgName("");
			sUser.setOrgPath("");
			sUser.setCasUserInfo(casUserInfo);

			//判断类型 
			if(casUserInfo.getUsertype().equals("2")){//教师
				String teacherDefautRoleName = SettingKit.get("teacher_default_role_name");
				if(StrKit.isBlank(teacherDefautRoleName)){
					throw new AuthenticationException("该NETID在系统中没有对应的教职工默认角色，请添加对应的账号，或者教职工默认角色。");
				}
				sUser.setRoleNames(teacherDefautRoleName);

				return new SimpleAuthenticationInfo(sUser,netid,getName());

			}else if(casUserInfo.getUsertype().equals("1")){//学生
				String studentDefautRoleName= SettingKit.get("student_default_role_name");
				if(StrKit.isBlank(studentDefautRoleName)){
					throw new AuthenticationException("该NETID在系统中没有对应的学生默认角色，请添加对应的账号，或者学生默认角色。");
				}
				sUser.setRoleNames(studentDefautRoleName);

				return new SimpleAuthenticationInfo(sUser, netid, getName());
			}else{
				throw new AuthenticationException("该NETID在系统中没有对应的账号，请添加对应的账号");
			}
		}


		// Locked accounts are refused with LockedAccountException, a subtype callers can catch
		// apart from other authentication failures.
		if(User.IS_LOCKED_ON.equals(user.getIsLocked())){
			throw new LockedAccountException("该NETID已被锁定，请联系系统管理员");
		}

		// Registered user: the principal copies id, username, description and type from the row,
		// plus organisation data and the org code when the linked org exists; the CAS data is kept
		// on it too.
		SimpleUser sUser = new SimpleUser(user.getId(),user.getStr("username"),user.getStr("description"),user.getStr("type"));

		sUser.setOrgId(user.getOrgId());
		sUser.setOrgName(user.getOrgName());
		sUser.setOrgPath(user.getOrgPath());


		Org org = user.getOrg();//得到user表中关联的机构
		if(org!=null){
			sUser.setOrgCode(org.getCode());
		}
		sUser.setCasUserInfo(casUserInfo);
		sUser.setRoleNames(getRoleNames(user));;
		return new SimpleAuthenticationInfo(sUser,netid,getName());			
	}
}
