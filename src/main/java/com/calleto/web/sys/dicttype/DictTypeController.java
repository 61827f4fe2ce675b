/*
 * Serves the /sys/dicttype CRUD pages for dictionary types. The class annotations require an
 * authenticated user with role ROLE_SYS and permission sys:dictType. index renders the type page,
 * and the inherited actions work through DictType.DAO.
 */
package com.calleto.web.sys.dicttype;

import com.calleto.core.annotation.MappingTo;
import com.calleto.web.core.controller.BaseCrudController;
import com.calleto.web.core.shiro.ShiroUtil;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;

@RequiresAuthentication
@RequiresRoles("ROLE_SYS")
@RequiresPermissions("sys:dictType")
@MappingTo("/sys/dicttype")
public class DictTypeController extends BaseCrudController<DictType> {

    @Override
    public void index() {
        if(!ShiroUtil.hasRole("ROLE_SYS")) {
            goLogin();
        }
        render("/com/calleto/web/sys/dicttype/tpl/index.btl");
    }

    @Override
    protected DictType getDaoModel() {
        return DictType.DAO;
    }
}
