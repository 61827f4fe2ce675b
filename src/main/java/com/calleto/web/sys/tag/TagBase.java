/*
 * Maps each sys_tag column to a typed getter and setter over BaseModel's get and set, keyed by the
 * KEY_ constants. safeSetAttrs fills a model from a loose map, trimming text and converting
 * numbers. getTitleMap supplies display labels for the columns. The self type M lets each setter
 * return the concrete subclass, so calls chain; for example, new
 * Tag().setCode("tag").setName("VIP").
 */
package com.calleto.web.sys.tag;

import com.jfinal.core.TypeConverter;
import com.calleto.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class TagBase <M extends TagBase<M>> extends BaseModel<M> {
	/**
	 * These column names are shared by the accessors, safeSetAttrs and getTitleMap, so renaming
	 * one here changes all three.
	 */
	public static final String KEY_CODE= "code";
	public static final String KEY_NAME= "name";
	public static final String KEY_SHARE_FLAG= "share_flag";
	public static final String KEY_OWNER_ID= "owner_id";
	public static final String KEY_ORG_ID= "org_id";
	public static final String KEY_ORG_NAME= "org_name";
	public static final String KEY_ORG_PATH= "org_path";
	public static final String KEY_EXT_INT= "ext_int";
	public static final String KEY_EXT_STR= "ext_str";
	
	public M setCode(String code) {
		return set(KEY_CODE,code);
	}
	
	public String getCode() {
		return get(KEY_CODE);
	}
	
	public M setName(String name) {
		return set(KEY_NAME,name);
	}
	
	public String getName() {
		return get(KEY_NAME);
	}
	
	public M setShareFlag(Integer shareFlag) {
		return set(KEY_SHARE_FLAG,shareFlag);
	}
	
	public Integer getShareFlag() {
		return get(KEY_SHARE_FLAG);
	}
	
	public M setOwnerId(Long ownerId) {
		return set(KEY_OWNER_ID,ownerId);
	}
	
	public Long getOwnerId() {
		return get(KEY_OWNER_ID);
	}

	public M setOrgId(Long orgId) {
		return set(KEY_ORG_ID,orgId);
	}
	
	public Long getOrgId() {
		return get(KEY_ORG_ID);
	}
	
	public M setOrgName(String orgName) {
		return set(KEY_ORG_NAME,orgName);
	}
	
	public String getOrgName() {
		return get(KEY_ORG_NAME);
	}

	public M setOrgPath(String orgPath) {
		return set(KEY_ORG_PATH,orgPath);
	}
	
	public String getOrgPath() {
		return get(KEY_ORG_PATH);
	}

	public M setExtInt(Integer extInt) {
		return set(KEY_EXT_INT,extInt);
	}
	
	public Integer getExtInt() {
		return get(KEY_EXT_INT);
	}
	
	public M setExtStr(String extStr) {
		return set(KEY_EXT_STR,extStr);
	}
	
	public String getExtStr() {
		return get(KEY_EXT_STR);
	}

	@Override
	public void safeSetAttrs(Map<String,Object> map){
		Object value= null;
		value= map.get(KEY_CODE);
		if(value!=null){
			set(KEY_CODE, value.toString().trim());
		}
		value= map.get(KEY_NAME);
		if(value!=null){
			set(KEY_NAME, value.toString().trim());
		}
		value= map.get(KEY_SHARE_FLAG);
		// value is reused, so the following null check skips the set both when the key is absent
		// and when the conversion yields null.
		if(value!=null){
			value= TypeConverter.safeConvert(Integer.class, value.toString().trim());
		}
		if(value!=null){
			set(KEY_SHARE_FLAG, value);
		}
		value= map.get(KEY_OWNER_ID);
		if(value!=null){
			value= TypeConverter.safeConvert(Long.class, value.toString().trim());
		}
		if(value!=null){
			set(KEY_OWNER_ID, value);
		}
		value= map.get(KEY_ORG_ID);
		if(value!=null){
			value= TypeConverter.safeConvert(Long.class, value.toString().trim());
		}
		if(value!=null){
			set(KEY_ORG_ID, value);
		}
		value= map.get(KEY_ORG_NAME);
		if(value!=null){
			set(KEY_ORG_NAME, value.toString().trim());
		}
		value= map.get(KEY_ORG_PATH);
		if(value!=null){
			set(KEY_ORG_PATH, value.toString().trim());
		}
		value= map.get(KEY_EXT_INT);
		if(value!=null){
			value= TypeConverter.safeConvert(Integer.class, value.toString().trim());
		}
		if(value!=null){
			set(KEY_EXT_INT, value);
		}
		value= map.get(KEY_EXT_STR);
		if(value!=null){
			set(KEY_EXT_STR, value.toString().trim());
		}
	}

	@Override
	public Map<String,String> getTitleMap(){
		// Keys are the labels and values are column names, so "标签名" maps to "name". The org
		// columns get no label.
		Map<String,String> titleMap= new HashMap<String,String>(); 
		titleMap.put("类型代码","code");
		titleMap.put("标签名","name");
		titleMap.put("共享标志","share_flag");
		titleMap.put("所有者","owner_id");
		titleMap.put("int扩展字段","ext_int");
		titleMap.put("String扩展字段","ext_str");
		return titleMap;
	}
}
