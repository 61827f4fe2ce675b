/*
 * Column constants and typed accessors for sys_org on top of TreeModel, with setters returning
 * this as M for chaining. safeSetAttrs copies a map into the record. parent_id and show_order go
 * through TypeConverter to Long and Integer, while the other columns keep the map's object as it
 * is. getTitleMap pairs display titles with column names.
 */
package com.calleto.web.sys.org;

import com.jfinal.core.TypeConverter;
import com.calleto.web.core.model.TreeModel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "serial", "unchecked" })
public abstract class OrgBase<M extends OrgBase<M>> extends TreeModel<M> {
	/**
	 * @Fields serialVersionUID : UID
	 */
	private static final long serialVersionUID = 1L;
	public static final String KEY_PARENT_ID = "parent_id";
    public static final String KEY_PATH = "path";
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";
    public static final String KEY_SHOW_ORDER = "show_order";
    public static final String KEY_READONLY = "readonly";

    public M setParentId(java.lang.Long parentId) {
        set("parent_id", parentId);
        return (M)this;
    }

    public M setPath(String path) {
        set("path", path);
        return (M)this;
    }

    public String getPath() {
        return getStr("path");
    }

    public M setName(String name) {
        set("name", name);
        return (M)this;
    }

    public String getName() {
        return getStr("name");
    }

    public M setCode(String code) {
        set("code", code);
        return (M)this;
    }

    public String getCode() {
        return getStr("code");
    }

    public M setShowOrder(Integer showOrder) {
        set("show_order", showOrder);
        return (M)this;
    }

    public M setReadonly(String readonly) {
        set("readonly", readonly);
        return (M)this;
    }

    public String getReadonly() {
        return get("readonly");
    }

	@Override
	public void safeSetAttrs(Map<String, Object> map) {
		Object value = null;
		// An absent or null key leaves the attribute untouched. Unlike the message model, no value
		// here is trimmed.
		value = map.get("parent_id");
		if (value != null) {
		  // The value is parsed from its string form, e.g. "5" becomes Long 5. When safeConvert
		  // returns null, the column is not set.
		  value = TypeConverter.safeConvert(Long.class, value.toString());
		}
		if (value != null) {
		  set("parent_id", value);
		}
		value = map.get("path");
		// The value is stored without conversion, so a non-String object in the map reaches the
		// record unchanged.
		if (value != null) {
		  set("path", value);
		}
		value = map.get("name");
		if (value != null) {
		  set("name", value);
		}
		value = map.get("code");
		if (value != null) {
		  set("code", value);
		}
		value = map.get("show_order");
		if (value != null) {
		  value = TypeConverter.safeConvert(Integer.class, value.toString());
		}
		if (value != null) {
		  set("show_order", value);
		}
		value = map.get("readonly");
		if (value != null) {
		  set("readonly", value);
		}
	}

    @Override
	public Map<String, String> getTitleMap() {
		// A new map is built on each call, keyed by Chinese display title with the column name as
		// value.
		Map<String, String>  titleMap = new HashMap<String, String>();
		titleMap.put("父节点id", KEY_PARENT_ID);
	    titleMap.put("路径", KEY_PATH);
	    titleMap.put("名称", KEY_NAME);
	    titleMap.put("代码", KEY_CODE);
	    titleMap.put("显示顺序", KEY_SHOW_ORDER);
	    titleMap.put("只读", KEY_READONLY);
	    return titleMap;
	}

}
