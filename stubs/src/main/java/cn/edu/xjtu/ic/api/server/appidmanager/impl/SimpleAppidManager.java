/* Stand-in for the maker's signed API library (cn.edu.xjtu.ic.api): a single appid and its secret. */
package cn.edu.xjtu.ic.api.server.appidmanager.impl;

import cn.edu.xjtu.ic.api.server.appidmanager.AppidManager;

public class SimpleAppidManager implements AppidManager {

	private final String appid;
	private final String secret;

	public SimpleAppidManager(String appid, String secret) {
		this.appid = appid;
		this.secret = secret;
	}

	@Override
	public String getSecret(String appid) {
		return this.appid.equals(appid) ? secret : null;
	}
}
