/*
 * Base holder for a Webix security token, defaulting to an empty string, and a free-form config
 * map, defaulting to null, shared by Webix payload classes such as Datatable.
 */
package com.calleto.web.core.webix;

import java.util.Map;

/**
 * Webix的基础对象，所有关于Webix功能的其他对象都要继承此类
 *
 */
public class Webix {
	
	/*
	 * webix的安全标识
	 */
	private String webix_security = "";
	
	/*
	 * 配置
	 */
	private Map<String, Object> config = null;
	
	/**
	 * Upload response bodies: the success body carries the literal $sname token as sname, and the
	 * error body has only a status.
	 */
	public static final String UPLOAD_OK="{\"status\":\"server\", \"sname\":\"$sname\"}";
	public static final String UPLOAD_ERROR="{\"status\":\"error\"}";
	
	public final String getWebix_security() {
		return webix_security;
	}
	/**
	 * These setters return Webix rather than the subclass type, so a chain started on a Datatable
	 * continues as Webix.
	 */
	public final Webix setWebix_security(String webix_security) {
		this.webix_security = webix_security;
		return this;
	}
	public final Map<String, Object> getConfig() {
		return config;
	}
	public final Webix setConfig(Map<String, Object> config) {
		this.config = config;
		return this;
	}
	
}
