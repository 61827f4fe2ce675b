/*
 * System settings stored as name/value rows in sys_setting and read through an ehcache region
 * named "setting". getSettingValueByName checks the cache first, then falls back to the first row
 * with a matching name, and caches either what it found or the default. SettingController evicts
 * the entry after create, update and delete, so the next read reloads it.
 */
package com.calleto.web.sys.setting;

import com.jfinal.log.Log;
import com.jfinal.plugin.ehcache.CacheKit;
import com.calleto.core.annotation.Table;
import com.calleto.core.exception.AppException;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Search;

@Table(value = "sys_setting", id = "id")
public class Setting extends SettingBase<Setting> implements Optlogable {
    private static final Log LOG = Log.getLog(Setting.class);
    /**
     * 系统设定缓存
     */
    public static final String CACHE_NAME = "setting";

    /**
     * 系统设定只读标志  只读
     */
    public static final String READONLY_ON = "1";
    /**
     * 系统设定只读标志  可修改
     */
    public static final String READONLY_OFF = "0";
    /**
     * 系统设定只读标志  不在列表中显示
     */
    public static final String READONLY_DB = "2";
    private static final long serialVersionUID = 1L;

    public static final Setting DAO = new Setting();

    public String getModelOptlogStr() {
        return new StringBuilder(" 系统配置【").append(this.getName()).append("】").toString();
    }

    {
        this.setSupportAutoModify(false);//不支持自动modify相关字段，完全自己是实现
        this.setSupportLogicRemove(false);//不支持自动deleted相关字段，完全自己是实现
        this.setSupportOptimisticLock(false);//不支持乐观锁，执行update时会判断最新数据修改时间是否和当前的时间一致
    }

    /**
     * 锁定用户编号设定key
     */
    public static final String SETTING_KEY_LOCK_USERS = "lock_users";

    /**
     * 锁定角色设定key
     */
    public static final String SETTING_KEY_LOCK_ROlES = "lock_roles";

    public Setting() {
    }

    /**
     * Strict variant: it passes a null default, so a null result is logged and turned into an
     * AppException. The result is null when the row is missing or when the row's value is null.
     */
    public String getSettingValueByName(String name) {
        String settingValue = getSettingValueByName(name, null);
        if (settingValue == null) {
            String errorMsg = new StringBuilder("找不到这个设定参数。").append("name=").append(name).toString();
            LOG.error(errorMsg);
            throw new AppException(errorMsg);
        }
        return settingValue;
    }

    /**
     * 查询系统配置值，先从缓存中读取，缓存中没有在数据库中查找
     *
     * @param name         名称
     * @param defaultValue 默认值
     * @return 参数值
     */
    public String getSettingValueByName(String name, String defaultValue) {
        // A cached null cannot be told apart from a missing entry, so a name that resolved to null
        // goes back to the database on every call.
        String settingValue = (String) CacheKit.get(CACHE_NAME, name);
        if (settingValue != null) {
            return settingValue;
        }
        Search search = new Search(KEY_NAME, "=", name);
        Setting setting = findFirst(search);
        if (setting != null) {
            settingValue = setting.getValue();
        } else {
            settingValue = defaultValue;
        }
        // The default is cached under the name too. A later call with a different default
        // therefore returns the first default until the entry is evicted.
        CacheKit.put(CACHE_NAME, name, settingValue);
        return settingValue;
    }
}
