/*
 * Shiro credentials matcher for CAS logins that succeeds only when the XjtuCasToken's principal,
 * as text, equals the credentials string in the authentication info and neither is blank.
 * ShiroCasRealm stores the netid as those credentials, so the two netids are compared; e.g. "abc"
 * against "abc" matches, and "abc" against "" does not.
 */
package com.calleto.web.core.shiro;

import com.jfinal.kit.StrKit;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;

class CasCredentialsMatcher implements CredentialsMatcher {

	@Override
	public boolean doCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {
		String netid = String.valueOf(getNetid(token));
		String storeUsername = (String)getNetid(info);
		if (StrKit.notBlank(netid)&& StrKit.notBlank(storeUsername)) {
			return netid.equals(storeUsername);	
		}
		return false;
	}

	private Object getNetid(AuthenticationToken token) {
		XjtuCasToken authcToken = (XjtuCasToken)token;
		return (authcToken != null) ? authcToken.getPrincipal() : null;
	}

	private Object getNetid(AuthenticationInfo info) {
		return (info != null) ? info.getCredentials() : null;
	}

}
