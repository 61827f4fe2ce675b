/*
 * Typed accessors for the obj_id and tag_id columns of a tag link, plus two helpers for map-based
 * filling. One copies converted values from a map, and one gives a header-to-column map.
 */
package com.calleto.web.sys.tagobj;

import com.jfinal.core.TypeConverter;
import com.calleto.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * TagObjBase
 */
public abstract class TagObjBase<M extends TagObjBase<M>> extends BaseModel<M> {

	private static final long serialVersionUID = 1L;
	public static final String KEY_OBJ_ID = "obj_id";	//对象id
	public static final String KEY_TAG_ID = "tag_id";	//标签id

	public M setObjId(Long objId) {
		return set(KEY_OBJ_ID, objId);
	}
	public Long getObjId() {
		return getLong(KEY_OBJ_ID);
	}
	
	public M setTagId(Long tagId) {
		return set(KEY_TAG_ID, tagId);
	}
	public Long getTagId() {
		return getLong(KEY_TAG_ID);
	}
	
	/**
	 * Each key is trimmed and converted to Long, so " 42 " becomes 42L; a missing key or a null
	 * conversion result leaves the attribute as it was.
	 */
	public void safeSetAttrs(Map<String, Object> map) {
		Object value = null;
		
		value = map.get(KEY_OBJ_ID);
		if(value!=null) value = TypeConverter.safeConvert(Long.class , value.toString().trim());
		if(value!=null) this.set(KEY_OBJ_ID, value);
		
		value = map.get(KEY_TAG_ID);
		if(value!=null) value = TypeConverter.safeConvert(Long.class , value.toString().trim());
		if(value!=null) this.set(KEY_TAG_ID, value);
		
	}
	
	/**
	 * A new map is built per call, and each column name serves as its own title.
	 */
	public Map<String, String> getTitleMap() {
		Map<String, String> titleMap = new HashMap<String, String>();
		
		titleMap.put(KEY_OBJ_ID, KEY_OBJ_ID);
		titleMap.put(KEY_TAG_ID, KEY_TAG_ID);
		
		return titleMap;
	}
}
