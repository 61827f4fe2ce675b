/*
 * Login methods, each paired with the lowercase key that value() returns.
 */
package com.calleto.web.core.shiro;

/**
 * 登录方式
 */
public enum LoginStrategy {
	DB("db"), CAS("cas");

	private final String value;

	private LoginStrategy(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
