/*
 * Column-name constants and typed accessors for dictionary rows, built on TreeModel; each setter
 * returns M so calls can be chained. safeSetAttrs copies a request map onto the model field by
 * field, and getTitleMap pairs display labels with the same column names.
 */
package com.calleto.web.sys.dict;

import com.jfinal.core.TypeConverter;
import com.calleto.web.core.model.TreeModel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class DictBase<M extends DictBase<M>> extends TreeModel<M> {

	/**
	 * These column names are shared with Dict's searches and SQL, so renaming one changes every
	 * query that uses it.
	 */
	public static final String KEY_DICT_TYPE_CODE = "dict_type_code";
	public static final String KEY_PARENT_ID = "parent_id";
	public static final String KEY_KEY = "key";
	public static final String KEY_VALUE = "value";
	public static final String KEY_VALUE_PINYIN = "value_pinyin";
	public static final String KEY_MEMO = "memo";
	public static final String KEY_SHOW_ORDER = "show_order";

	
	public M setDictTypeCode(String dictTypeCode) {
		return set(KEY_DICT_TYPE_CODE, dictTypeCode);
	}

	public String getDictTypeCode() {
		return getStr(KEY_DICT_TYPE_CODE);
	}

	public M setParentId(Long parentId) {
		return set(KEY_PARENT_ID, parentId);
	}

	public M setKey(String key) {
		return set(KEY_KEY, key);
	}

	public String getKey() {
		return getStr(KEY_KEY);
	}

	public M setValue(String value) {
		return set(KEY_VALUE, value);
	}

	public String getValue() {
		return getStr(KEY_VALUE);
	}

	public M setValuePinyin(String valuePinyin) {
		return set(KEY_VALUE_PINYIN, valuePinyin);
	}

	public String getValuePinyin() {
		return getStr(KEY_VALUE_PINYIN);
	}

	public M setMemo(String memo) {
		return set(KEY_MEMO, memo);
	}

	public String getMemo() {
		return getStr(KEY_MEMO);
	}

	public M setShowOrder(Integer showOrder) {
		return set(KEY_SHOW_ORDER, showOrder);
	}


	/**
	 * ajax方式设置扩展属性
	 * @param map
	 */
	public void safeSetAttrs(Map<String, Object> map) {
		// Only the listed keys are copied, and value_pinyin and every other map entry are ignored.
		// A key absent from the map leaves the current attribute unchanged, and string values are
		// trimmed before they are set.
		Object value = null;

		value = map.get(KEY_DICT_TYPE_CODE);
		if (value != null) {
			this.set(KEY_DICT_TYPE_CODE, value.toString().trim());
		}
		value = map.get(KEY_PARENT_ID);
		if (value != null) {
			// parent_id and show_order are converted from their trimmed text; when the conversion
			// yields null the attribute is not set, which is why each has a second null check.
			value = TypeConverter.safeConvert(Long.class, value.toString().trim());
		}
		if (value != null) {
			this.set(KEY_PARENT_ID, value);
		}
		value = map.get(KEY_KEY);
		if (value != null) {
			this.set(KEY_KEY, value.toString().trim());
		}
		value = map.get(KEY_VALUE);
		if (value != null) {
			this.set(KEY_VALUE, value.toString().trim());
		}
		value = map.get(KEY_MEMO);
		if (value != null) {
			this.set(KEY_MEMO, value.toString().trim());
		}
		value = map.get(KEY_SHOW_ORDER);
		if (value != null) {
			value = TypeConverter.safeConvert(Integer.class, value.toString().trim());
		}
		if (value != null) {
			this.set(KEY_SHOW_ORDER, value);
		}
		
	}

	public Map<String, String> getTitleMap() {
		// Builds a new map on each call, keyed by display label with the column name as value; it
		// covers parent_id and show_order but not value_pinyin.
		Map<String, String> titleMap = new HashMap<String, String>();
		titleMap.put("字典类型coe", KEY_DICT_TYPE_CODE);
		titleMap.put("父节点id", KEY_PARENT_ID);
		titleMap.put("键", KEY_KEY);
		titleMap.put("值", KEY_VALUE);
		titleMap.put("描述/备注", KEY_MEMO);
		titleMap.put("显示顺序", KEY_SHOW_ORDER);
		return titleMap;
	}
}
