/*
 * Read-only controller for operation logs at /sys/optlog, open only to authenticated users with
 * the sys:optlog permission. index renders the page template, and beforeList narrows and orders
 * the base controller's list query.
 */
package com.calleto.web.sys.optlog;

import com.calleto.core.annotation.MappingTo;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.controller.BaseReadOnlyController;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresAuthentication
@RequiresPermissions({ "sys:optlog" })
@MappingTo("/sys/optlog")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class OptlogController extends BaseReadOnlyController<Optlog> {

    @Override
    protected Optlog getDaoModel() {
        return Optlog.DAO;
    }

    @Override
    @RequiresPermissions({ "sys:optlog:index", "sys:optlog" })
    public void index() {
        render("/com/calleto/web/sys/optlog/tpl/index.btl");
    }

    @Override
    protected Search beforeList(Search search) {
        String optLogType = getPara("optLogType");
        // When optLogType is missing or equals "all", the type is not filtered. Any other value
        // must equal the type column exactly.
        if (optLogType != null && !"all".equals(optLogType)) {
            search.and("type", "=", optLogType);
        }
        // Sorting by create_at descending puts the newest entries first.
        search.sort(Sort.desc("create_at"));
        return search;
    }

}
