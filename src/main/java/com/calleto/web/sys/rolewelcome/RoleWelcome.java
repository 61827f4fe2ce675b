/*
 * Keeps one welcome page per role in sys_role_welcome, copied from a resource record. saveOrUpdate
 * looks up the resource, then either updates the role's first existing welcome row or inserts a
 * new one. After a successful call the row holds the resource's id, name, description and URL as
 * they were at that moment.
 */
package com.calleto.web.sys.rolewelcome;

import com.calleto.core.annotation.Table;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Search;
import com.calleto.web.sys.resource.Resource;

@Table(value = "sys_role_welcome", id = "id")
public class RoleWelcome extends RoleWelcomeBase<RoleWelcome> implements Optlogable {

    private static final long serialVersionUID = 1L;
    public static final RoleWelcome DAO = new RoleWelcome();

    /**
     * Label used in operation-log text: a welcome name of "Home" gives " 角色－欢迎界面【Home】".
     */
    public String getModelOptlogStr() {
        return new StringBuilder(" 角色－欢迎界面【").append(getWelcomeName()).append("】").toString();
    }

    {
        this.setSupportAutoModify(false);//不支持自动modify相关字段，完全自己是实现
        this.setSupportLogicRemove(false);//不支持自动deleted相关字段，完全自己是实现
        this.setSupportOptimisticLock(false);//不支持乐观锁，执行update时会判断最新数据修改时间是否和当前的时间一致
    }

    public static boolean saveOrUpdate(Long roleId, Long resourceId) {
        /**
         * 根据资源id，找到这个资源的信息
         * 根据roleId，找到这个role所对应的欢迎界面
         * 如果没有找到，则新增，找到，则更新
         */
        Resource resource = Resource.DAO.findById(resourceId);
        // When the resource is missing, the method returns before any role lookup or write, so the
        // caller gets false just as for a failed save.
        if (resource == null) {
            return false;
        }

        Search search = new Search(RoleWelcome.KEY_ROLE_ID, "=", roleId);
        // Only the first matching row is changed; if a role has several rows, the others keep
        // their old values.
        RoleWelcome roleWelcome = DAO.findFirst(search);
        if (roleWelcome != null) {
            roleWelcome.setResourceId(resource.getId())
                    .setWelcomeName(resource.getName())
                    .setWelcomeDescription(resource.getDescription())
                    .setWelcomePath(resource.getUrl());
            return roleWelcome.update();
        } else {
            roleWelcome = new RoleWelcome();

            roleWelcome.setRoleId(roleId)
                    .setResourceId(resource.getId())
                    .setWelcomeName(resource.getName())
                    .setWelcomeDescription(resource.getDescription())
                    .setWelcomePath(resource.getUrl());
            return roleWelcome.save();
        }
    }
}
