/*
 * Holds the sys_message column names and typed accessors that Message builds on. Each setter
 * stores into its column and returns this cast to M, so calls can be chained. safeSetAttrs copies
 * a map into the record, trimming every value and converting the two id columns to Long.
 * getTitleMap pairs display titles with the same column names.
 */
package com.calleto.web.sys.message;

import com.jfinal.core.TypeConverter;
import com.calleto.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "serial", "unchecked" })
abstract class MessageBase<M extends MessageBase<M>> extends BaseModel<M> {
	/**
	 * @Fields serialVersionUID : UID
	 */
	private static final long serialVersionUID = 1L;
    // Message reuses these column names when it builds Search conditions, so they must match the
    // sys_message table exactly.
    public static final String KEY_TO_ORG_ID = "to_org_id";
    public static final String KEY_TO_USER_ID = "to_user_id";
    public static final String KEY_FROM_ORG_NAME = "from_org_name";
    public static final String KEY_FROM_USER_NAME = "from_user_name";
    public static final String KEY_MSG = "msg";
    public static final String KEY_ACTION = "action";
    public static final String KEY_READED = "readed";

    public M setToOrgId(java.lang.Long toOrgId) {
        set("to_org_id", toOrgId);
        // The unchecked cast returns the subclass type, so calls chain, e.g.
        // msg.setToOrgId(1L).setToUserId(2L).
        return (M)this;
    }

    public java.lang.Long getToOrgId() {
        return getLong("to_org_id");
    }

    public M setToUserId(java.lang.Long toUserId) {
        set("to_user_id", toUserId);
        return (M)this;
    }

    public java.lang.Long getToUserId() {
        return getLong("to_user_id");
    }

    public M setFromOrgName(String fromOrgName) {
        set("from_org_name", fromOrgName);
        return (M)this;
    }

    public String getFromOrgName() {
        return getStr("from_org_name");
    }

    public M setFromUserName(String fromUserName) {
        set("from_user_name", fromUserName);
        return (M)this;
    }

    public String getFromUserName() {
        return getStr("from_user_name");
    }

    public M setMsg(String msg) {
        set("msg", msg);
        return (M)this;
    }

    public String getMsg() {
        return getStr("msg");
    }

    public M setAction(String action) {
        set("action", action);
        return (M)this;
    }

    public String getAction() {
        return getStr("action");
    }

    public M setReaded(String readed) {
        set("readed", readed);
        return (M)this;
    }

    // Returns the raw stored value, which Message writes as READED_ON "1" or READED_OFF "0".
    public String isReaded() {
        return get("readed");
    }

	@Override
	public void safeSetAttrs(Map<String, Object> map) {
		// A key that is absent or maps to null leaves the current attribute unchanged, so a
		// partial map updates only the fields it carries.
		Object value = null;
		value = map.get("to_org_id");
		if (value != null) {
		  // The value is trimmed before conversion, e.g. " 42 " becomes "42" and then Long 42. If
		  // safeConvert returns null, the set below is skipped.
		  value = TypeConverter.safeConvert(Long.class, value.toString().trim());
		}
		if (value != null) {
		  set("to_org_id", value);
		}
		value = map.get("to_user_id");
		if (value != null) {
		  value = TypeConverter.safeConvert(Long.class, value.toString().trim());
		}
		if (value != null) {
		  set("to_user_id", value);
		}
		// Text columns store the trimmed string form of whatever object the map holds.
		value = map.get("from_org_name");
		if (value != null) {
		  set("from_org_name", value.toString().trim());
		}
		value = map.get("from_user_name");
		if (value != null) {
		  set("from_user_name", value.toString().trim());
		}
		value = map.get("msg");
		if (value != null) {
		  set("msg", value.toString().trim());
		}
		value = map.get("action");
		if (value != null) {
		  set("action", value.toString().trim());
		}
		value = map.get("readed");
		if (value != null) {
		  set("readed", value.toString().trim());
		}
	}

    @Override
	public Map<String, String> getTitleMap() {
		// A new map is built on each call, keyed by display title with the column name as value.
		Map<String, String>  titleMap = new HashMap<String, String>();
		titleMap.put("接收机构id", KEY_TO_ORG_ID);
	    titleMap.put("接受人id", KEY_TO_USER_ID);
	    titleMap.put("发送机构", KEY_FROM_ORG_NAME);
	    titleMap.put("发送人", KEY_FROM_USER_NAME);
	    titleMap.put("消息内容", KEY_MSG);
	    titleMap.put("执行动作", KEY_ACTION);
	    titleMap.put("已读", KEY_READED);
	    return titleMap;
	}

}
