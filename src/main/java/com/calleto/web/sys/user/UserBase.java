/*
 * Base model for sys_user, with column-name constants, typed getters and setters, a map-based bulk
 * setter, and a header-to-column map that subclasses extend. Values live in the model's attribute
 * map under these keys. safeSetAttrs only writes keys present with non-null values, so it can be
 * applied over an existing record without clearing other fields.
 */
package com.calleto.web.sys.user;

import com.jfinal.core.TypeConverter;
import com.calleto.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户表
 */
public abstract class UserBase<M extends UserBase<M>> extends BaseModel<M> {

	private static final long serialVersionUID = 1L;
	public static final String KEY_ORG_ID = "org_id";
	public static final String KEY_ORG_NAME = "org_name";
	public static final String KEY_ORG_PATH = "org_path";
	public static final String KEY_TYPE = "type";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_DESCRIPTION = "description";
	/**
	 * Holds "1" or "0" as strings, matching the User constants.
	 */
	public static final String KEY_IS_LOCKED = "is_locked";
	public static final String KEY_EMAIL = "email";
	

	public M setOrgId(Long orgId) {
		return set(KEY_ORG_ID, orgId);
	}
	public Long getOrgId() {
		return getLong(KEY_ORG_ID);
	}
	
	public M setOrgName(String orgName) {
		return set(KEY_ORG_NAME, orgName);
	}
	public String getOrgName() {
		return getStr(KEY_ORG_NAME);
	}
	
	public M setOrgPath(String orgPath) {
		return set(KEY_ORG_PATH, orgPath);
	}
	public String getOrgPath() {
		return getStr(KEY_ORG_PATH);
	}
	
	public M setType(String type) {
		return set(KEY_TYPE, type);
	}
	public String getType() {
		return getStr(KEY_TYPE);
	}
	
	public M setUsername(String username) {
		return set(KEY_USERNAME, username);
	}
	public String getUsername() {
		return getStr(KEY_USERNAME);
	}
	
	public M setPassword(String password) {
		return set(KEY_PASSWORD, password);
	}
	public String getPassword() {
		return getStr(KEY_PASSWORD);
	}
	
	public M setMobile(String mobile) {
		return set(KEY_MOBILE, mobile);
	}
	public String getMobile() {
		return getStr(KEY_MOBILE);
	}
	
	public M setDescription(String description) {
		return set(KEY_DESCRIPTION, description);
	}
	public String getDescription() {
		return getStr(KEY_DESCRIPTION);
	}
	
	public M setIsLocked(String isLocked) {
		return set(KEY_IS_LOCKED, isLocked);
	}
	public String getIsLocked() {
		// Uses untyped get; the return type is inferred as String, so a non-String column value
		// fails with ClassCastException here.
		return get(KEY_IS_LOCKED);
	}

	public String getEmail() {
		// Same untyped read as getIsLocked.
		return get(KEY_EMAIL);
	}
	
	public M setEmail(String email) {
		return set(KEY_EMAIL, email);
	}
	
	public String getSkin() {
		// Reads a "skin" column that has no key constant, setter, safeSetAttrs entry or title
		// entry here.
		return getStr("skin");
	}

	public void safeSetAttrs(Map<String, Object> map) {
		Object value = null;
		
		value = map.get(KEY_ORG_ID);
		// org_id is the only field converted, trimmed then parsed to Long, so " 7 " becomes 7L; a
		// null conversion result leaves the old org_id.
		if(value!=null) value = TypeConverter.safeConvert(Long.class , value.toString().trim());
		if(value!=null) this.set(KEY_ORG_ID, value);
		
		value = map.get(KEY_ORG_NAME);
		// All remaining fields are stored as trimmed strings via toString, so a number 13 becomes
		// "13"; absent keys are skipped.
		if(value!=null) this.set(KEY_ORG_NAME, value.toString().trim());
		
		value = map.get(KEY_ORG_PATH);
		if(value!=null) this.set(KEY_ORG_PATH, value.toString().trim());
		
		value = map.get(KEY_TYPE);
		if(value!=null) this.set(KEY_TYPE, value.toString().trim());
		
		value = map.get(KEY_USERNAME);
		if(value!=null) this.set(KEY_USERNAME, value.toString().trim());
		
		value = map.get(KEY_PASSWORD);
		// The password is copied as given apart from trimming; no transformation happens here.
		if(value!=null) this.set(KEY_PASSWORD, value.toString().trim());
		
		value = map.get(KEY_MOBILE);
		if(value!=null) this.set(KEY_MOBILE, value.toString().trim());
		
		value = map.get(KEY_DESCRIPTION);
		if(value!=null) this.set(KEY_DESCRIPTION, value.toString().trim());
		
		value = map.get(KEY_IS_LOCKED);
		if(value!=null) this.set(KEY_IS_LOCKED, value.toString().trim());
		
		value = map.get(KEY_EMAIL);
		if(value!=null) this.set(KEY_EMAIL, value.toString().trim());
		
	}
	
	public Map<String, String> getTitleMap() {
		// A fresh HashMap per call lets subclasses such as User add entries without affecting
		// other callers; keys are display headers and values are column names.
		Map<String, String> titleMap = new HashMap<String, String>();
		
		titleMap.put("组织机构id", KEY_ORG_ID);
		titleMap.put("机构名称", KEY_ORG_NAME);
		titleMap.put("用户类别", KEY_TYPE);
		titleMap.put("用户名", KEY_USERNAME);
		// The password column is included, so anything driven by this map can read or write it.
		titleMap.put("密码", KEY_PASSWORD);
		titleMap.put("手机号码", KEY_MOBILE);
		titleMap.put("描述", KEY_DESCRIPTION);
		titleMap.put("是否被锁定", KEY_IS_LOCKED);
		titleMap.put("邮箱", KEY_EMAIL);
		
		return titleMap;
	}
}
