package com.calleto.web.sys.version;

import com.calleto.core.annotation.Table;
import com.calleto.core.model.BaseModel;

import java.util.Map;

@Table(value = "sys_version", id = "id")
public class Version extends BaseModel<Version> {

	private static final long serialVersionUID = 662026986227622141L;
	
	/**
	 * Sets attributes safely; this model accepts none.
	 * @param attrs attributes to set
     */
	public void safeSetAttrs(Map<String, Object> attrs){
		
	}
	
	/**
	 * Shared instance that VersionController returns from getDaoModel for its CRUD base.
	 */
	public static final Version DAO = new Version();
}
