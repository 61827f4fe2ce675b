/*
 * Column keys and typed accessors for sys_setting rows; setters return the concrete model type M
 * so calls can be chained. safeSetAttrs takes no values from the map it is given.
 */
package com.calleto.web.sys.setting;

import com.calleto.core.model.BaseModel;

import java.util.Map;

public abstract class SettingBase<M extends SettingBase<M>> extends BaseModel<M> {
    private static final long serialVersionUID = 1L;
    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";
    public static final String KEY_MEMO = "memo";
    public static final String KEY_READONLY = "readonly";

    public M setName(String name) {
        return set(KEY_NAME, name);
    }

    public String getName() {
        return getStr(KEY_NAME);
    }

    public M setValue(String value) {
        return set(KEY_VALUE, value);
    }

    public String getValue() {
        return getStr(KEY_VALUE);
    }

    public M setMemo(String memo) {
        return set(KEY_MEMO, memo);
    }

    public String getMemo() {
        return getStr(KEY_MEMO);
    }

    /**
     * The expected values are Setting.READONLY_OFF, READONLY_ON and READONLY_DB, which
     * SettingController uses to filter the list and guard edits.
     */
    public M setReadonly(String readonly) {
        return set(KEY_READONLY, readonly);
    }

    public String getReadonly() {
        return get(KEY_READONLY);
    }

    public void safeSetAttrs(Map<String, Object> m) {
    }
}
