/*
 * Admin CRUD endpoint for system settings, mapped to /sys/setting and requiring login plus the
 * sys:setting permission. The list, create and update hooks limit access by the readonly flag and
 * the ROLE_SYS role. The after-hooks evict the changed name from the setting cache so
 * Setting.getSettingValueByName reloads it, and each update is also announced asynchronously as an
 * event.
 */
package com.calleto.web.sys.setting;

import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.ehcache.CacheKit;
import com.jfinal.plugin.zbus.sender.EventSender;
import com.jfinal.plugin.zbus.sender.Sender;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.search.Cnd;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.controller.BaseCrudController;
import com.calleto.web.core.shiro.ShiroUtil;
import com.calleto.web.sys.org.Org;
import com.calleto.web.sys.org.OrgEvent;

import java.io.IOException;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresAuthentication
@RequiresPermissions("sys:setting")
@MappingTo("/sys/setting")
public class SettingController extends BaseCrudController<Setting> {

    private static final Sender<OrgEvent> orgSender = new EventSender<>();

    private static final Sender<SettingEvent> sender = new EventSender<>();

    private static final Log LOG = Log.getLog(SettingController.class);

    public SettingController() {
        this.setSupportAutoAddOptlog(true);
    }

    @Override
    protected Setting getDaoModel() {
        return Setting.DAO;
    }

    @Override
    public void index() {
        render("/com/calleto/web/sys/setting/tpl/index.btl");
    }

    @Override
    protected Search beforeList(Search search) {
        // A keyword such as "mail" adds (value LIKE '%mail%' OR name LIKE '%mail%') to the base
        // search.
        String keyword = getPara("keyword");
        LOG.info("keyword=" + keyword);
        if (StrKit.notBlank(keyword)) {
            search.and(Cnd.or(
                    Cnd.kov(Setting.KEY_VALUE, "like", "%" + keyword + "%"),
                    Cnd.kov(Setting.KEY_NAME, "like", "%" + keyword + "%")
            ));
        }
        // ROLE_SYS sees every row except those with readonly "2". Everyone else sees only editable
        // "0" rows, so rows with readonly "1" stay hidden from them too.
        if (ShiroUtil.hasRole("ROLE_SYS")) {
            search.and(Setting.KEY_READONLY, "<>", Setting.READONLY_DB);
        } else {
            search.and(Setting.KEY_READONLY, "=", Setting.READONLY_OFF);
        }
        return search.sort(Sort.asc(Setting.KEY_NAME));
    }

    @Override
    protected void afterCreate(Setting m) {
        CacheKit.remove(Setting.CACHE_NAME, m.getName());
        super.afterCreate(m);
    }

    @Override
    protected void afterUpdate(Setting m) {
        CacheKit.remove(Setting.CACHE_NAME, m.getName());
        super.afterUpdate(m);
        // A change to root_org_name is pushed to org listeners as an update of the Org with id 1,
        // carrying the new value as its name.
        if (m.getName().equals("root_org_name")) {
            try {
                orgSender.sendAsync(new OrgEvent("update", new Org().setName(m.getValue()).setId(1L)));
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Every update is broadcast. Send failures are only printed, so the saved row and the
        // cache eviction stay in place.
        try {
            sender.sendAsync(new SettingEvent("update", m));
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterDelete(Setting m) {
        CacheKit.remove(Setting.CACHE_NAME, m.getName());
        super.afterDelete(m);
    }

    @Override
    protected AjaxReturn beforeUpdate(Setting m) {
        if (ShiroUtil.hasRole("ROLE_SYS")) {
            return super.beforeUpdate(m);
        }
        // Users without ROLE_SYS may update only rows whose stored flag is "0"; a missing id or an
        // unknown row fails. Copying the stored flag back stops them from changing readonly in the
        // same request.
        Setting stored = m.getId() == null ? null : Setting.DAO.findById(m.getId());
        if (stored != null && Setting.READONLY_OFF.equals(stored.getReadonly())) {
            m.setReadonly(stored.getReadonly());
            return super.beforeUpdate(m);
        }
        return Ajax.fail("只读参数，不能修改");
    }

    @Override
    protected AjaxReturn beforeCreate(Setting m) {
        if (ShiroUtil.hasRole("ROLE_SYS")) {
            return super.beforeCreate(m);
        }
        return Ajax.fail("无权访问");
    }
}
