/*
 * Active-record model for the sys_user_role link table, which pairs user ids with role ids. The
 * shared DAO instance deletes links in bulk with raw SQL and inserts them one row at a time
 * through save.
 */
package com.calleto.web.sys.user;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.calleto.core.annotation.Table;
import com.calleto.core.kit.ArrayKit;
import com.calleto.core.model.BaseModel;
import com.calleto.web.sys.role.Role;

import java.util.Map;

import javax.annotation.Nonnull;

@Table(value="sys_user_role",id="id")
public class UserRole extends BaseModel<UserRole> {
	
	private static final long serialVersionUID = 2399337363810435721L;

	public static final UserRole DAO = new UserRole();
	
	public String getTableName() {
		return "sys_user_role";
	}

	/**
	 * The body is empty, so no attributes are copied from the map.
	 */
	public void safeSetAttrs(Map<String, Object> map) {
	}
	
	public void deleteRolesOfUser(@Nonnull Long userId) {
		Db.update("delete from sys_user_role where user_id = ?", userId);
	}
	
	public void deleteUsersOfRole(@Nonnull Long roleId) {
		Db.update("delete from sys_user_role where role_id = ?", roleId);
	}
	
	public boolean saveUserRole(@Nonnull Long userId, @Nonnull Long roleId) {
		UserRole ur = new UserRole();
		ur.set("user_id", userId);
		ur.set("role_id", roleId);
		
		return ur.save();
	}
	
	/**
	 * A blank string saves nothing and returns true; otherwise each non-blank comma-separated id
	 * is parsed and saved, so "3,,5" links roles 3 and 5.
	 */
	public boolean saveUserRoles(@Nonnull Long userId, @Nonnull String roleIdsStr) {
		boolean ret = true;
		
		if(StrKit.isBlank(roleIdsStr)) {
			return ret;
		}
		
		String[] roleIds = roleIdsStr.split(",");
		
		if (ArrayKit.isNotEmpty(roleIds)) {
            for (String roleId : roleIds) {
                if (StrKit.notBlank(roleId)) {
                    // Because && short-circuits, once one save fails the remaining ids are not
                    // saved and the result stays false.
                    ret = ret && this.saveUserRole(userId, Long.parseLong(roleId));
                }
            }
        }
		
		return ret;
	}
	
	/**
	 * Returns false without saving when no role has that name.
	 */
	public boolean saveUserRoleName(@Nonnull Long userId, @Nonnull String roleName) {
		Role role = Role.DAO.findRoleByName(roleName);
		if(role == null) {
			return false;
		}
		
		return saveUserRole(userId, role.getId());
	}
	
}
