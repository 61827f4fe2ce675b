/*
 * Reads named settings through the Setting DAO and converts the text to Integer, Long or Boolean.
 */
package com.calleto.web.core.kit;

import com.calleto.web.sys.setting.Setting;

public class SettingKit {

	private SettingKit() {}
	
	
	public static String get(String name) {
		return Setting.DAO.getSettingValueByName(name);
	}
	
	public static String get(String name, String defaultValue) {
		return Setting.DAO.getSettingValueByName(name, defaultValue);
	}
	
	/**
	 * The numeric getters throw NumberFormatException on non-numeric text, while a missing setting
	 * gives null or the supplied default.
	 */
	public static Integer getInt(String name) {
		String value = get(name);
		return value != null ? Integer.parseInt(value):null;
	}
	
	public static Integer getInt(String name, Integer defaultValue) {
		// A null string default lets a missing value be detected and replaced by the typed
		// default.
		String value = get(name, null);
		return value != null ? Integer.parseInt(value):defaultValue;
	}
	
	public static Long getLong(String name) {
		String value = get(name);
		return value != null ? Long.parseLong(value):null;
	}
	
	public static Long getLong(String name, Long defaultValue) {
		String value = get(name, null);
		return value != null ? Long.parseLong(value) : defaultValue;
	}
	
	public static Boolean getBoolean(String name) {
		String value = get(name);
		// Without a default, a missing setting reads as false rather than null, and any text other
		// than true, ignoring case, is also false.
		return (value != null ? Boolean.parseBoolean(value):false);
	}
	
	public static Boolean getBoolean(String name, Boolean defaultValue) {
		String value = get(name, null);
		return (value != null ? Boolean.parseBoolean(value):defaultValue);
	}
}
