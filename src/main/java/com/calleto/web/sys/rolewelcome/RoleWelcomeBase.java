/*
 * Typed accessors over the sys_role_welcome columns, keyed by the KEY_ constants that queries such
 * as RoleWelcome.saveOrUpdate also use. safeSetAttrs copies map input into the model one field at
 * a time, and getTitleMap pairs display labels with the same column keys.
 */
package com.calleto.web.sys.rolewelcome;

import com.jfinal.core.TypeConverter;
import com.calleto.core.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public abstract class RoleWelcomeBase<M extends RoleWelcomeBase<M>> extends BaseModel<M> {
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_RESOURCE_ID = "resource_id";
    public static final String KEY_WELCOME_PATH = "welcome_path";
    public static final String KEY_WELCOME_NAME = "welcome_name";
    public static final String KEY_WELCOME_DESCRIPTION = "welcome_description";

    /**
     * Returns the model typed as RoleWelcomeBase so setters can be chained, as saveOrUpdate does.
     */
    public RoleWelcomeBase<M> setRoleId(Long roleId) {
        return set(KEY_ROLE_ID, roleId);
    }

    public Long getRoleId() {
        return (Long) get(KEY_ROLE_ID);
    }

    public RoleWelcomeBase<M> setResourceId(Long resourceId) {
        return set(KEY_RESOURCE_ID, resourceId);
    }

    public Long getResourceId() {
        return (Long) get(KEY_RESOURCE_ID);
    }

    public RoleWelcomeBase<M> setWelcomePath(String welcomePath) {
        return set(KEY_WELCOME_PATH, welcomePath);
    }

    public java.lang.String getWelcomePath() {
        return (String) get(KEY_WELCOME_PATH);
    }

    public RoleWelcomeBase<M> setWelcomeName(String welcomeName) {
        return set(KEY_WELCOME_NAME, welcomeName);
    }

    public java.lang.String getWelcomeName() {
        return (String) get(KEY_WELCOME_NAME);
    }

    public RoleWelcomeBase<M> setWelcomeDescription(String welcomeDescription) {
        return set(KEY_WELCOME_DESCRIPTION, welcomeDescription);
    }

    public java.lang.String getWelcomeDescription() {
        return (String) get(KEY_WELCOME_DESCRIPTION);
    }

    /**
     * A field whose key is absent from the map, or maps to null, keeps its current value; nothing
     * is cleared.
     */
    public void safeSetAttrs(Map<String, Object> m) {
        Object value = null;

        value = m.get(KEY_ROLE_ID);
        if (value != null) {
            // Ids may arrive as any object and are turned into trimmed text before conversion: "
            // 12 " becomes "12" and then Long 12. If the conversion yields null, the next check
            // leaves the field alone.
            value = TypeConverter.safeConvert(java.lang.Long.class, value.toString().trim());
        }
        if (value != null) {
            this.set(KEY_ROLE_ID, value);
        }

        value = m.get(KEY_RESOURCE_ID);
        if (value != null) {
            value = TypeConverter.safeConvert(java.lang.Long.class, value.toString().trim());
        }
        if (value != null) {
            this.set(KEY_RESOURCE_ID, value);
        }

        value = m.get(KEY_WELCOME_PATH);
        if (value != null) {
            // Text fields are trimmed but not checked for emptiness, so "  " is stored as an empty
            // string.
            this.set(KEY_WELCOME_PATH, value.toString().trim());
        }

        value = m.get(KEY_WELCOME_NAME);
        if (value != null) {
            this.set(KEY_WELCOME_NAME, value.toString().trim());
        }

        value = m.get(KEY_WELCOME_DESCRIPTION);
        if (value != null) {
            this.set(KEY_WELCOME_DESCRIPTION, value.toString().trim());
        }
    }

    /**
     * Keys are human-readable labels and values are column names. A new HashMap is built on every
     * call, so the entry order is not fixed.
     */
    public Map<String, String> getTitleMap() {
        Map<String, String> titleMap = new HashMap<String, String>();

        titleMap.put("角色id", KEY_ROLE_ID);
        titleMap.put("资源id", KEY_RESOURCE_ID);
        titleMap.put("欢迎界面path", KEY_WELCOME_PATH);
        titleMap.put("欢迎界面名称", KEY_WELCOME_NAME);
        titleMap.put("描述", KEY_WELCOME_DESCRIPTION);

        return titleMap;
    }
}
