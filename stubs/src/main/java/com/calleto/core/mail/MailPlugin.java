/* Stand-in for the maker's core framework (com.calleto.core): mail plugin holding the SMTP settings. */
package com.calleto.core.mail;

import com.jfinal.plugin.IPlugin;

public class MailPlugin implements IPlugin {
	private String charset;
	private String fromAddress;
	private String fromName;
	private String hostname;
	private String username;
	private String password;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}
}
