package com.calleto.web.core.shiro;

import com.calleto.core.model.CasUserInfo;

import org.apache.shiro.cas.CasToken;

/**
 * XJTU CAS TOKEN<br />
 * used by cas login. Contain more user CASUserInfo, such as userid,string,name..<br />
 * <br />
 */
public class XjtuCasToken extends CasToken {

    private static final long serialVersionUID = -3383802175113881654L;
    /**
     * Extra user details carried with the CAS ticket. They are set once in the constructor and
     * never replaced.
     */
    private final CasUserInfo casUserInfo;

	public XjtuCasToken(String ticket, String userid, String username, String userno, String usertype) {
		// Only the ticket goes to CasToken; the other four values are stored only in casUserInfo.
		super(ticket);

		casUserInfo = new CasUserInfo(userid, username, userno, usertype);
	}

	public final CasUserInfo getCasUserInfo() {
		return casUserInfo;
	}
}
