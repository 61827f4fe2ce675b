/* Stand-in for the maker's core framework (com.calleto.core): the user data a CAS server gives. */
package com.calleto.core.model;

import java.io.Serializable;

public class CasUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String userid;
	private final String username;
	private final String userno;
	private final String usertype;

	public CasUserInfo(String userid, String username, String userno, String usertype) {
		this.userid = userid;
		this.username = username;
		this.userno = userno;
		this.usertype = usertype;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserno() {
		return userno;
	}

	public String getUsertype() {
		return usertype;
	}
}
