/*
 * Join rows linking roles to resources in sys_role_resource, with bulk deletes by role or by
 * resource and helpers for inserting rows. saveRoleResources parses a comma-separated id list and
 * saves one row per id. It reports whether every save succeeded.
 */
package com.calleto.web.sys.role;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.calleto.core.annotation.Table;
import com.calleto.core.kit.ArrayKit;
import com.calleto.core.model.BaseModel;

import java.util.Map;

import javax.annotation.Nonnull;

@Table(value = "sys_role_resource", id = "id")
public class RoleResource extends BaseModel<RoleResource> {

	private static final long serialVersionUID = -3997684871550970146L;
	public static final RoleResource DAO = new RoleResource();

	@Override
	public void safeSetAttrs(Map<String, Object> map) {

	}

	/**
	 * 删除某角色下面的权限
	 *
	 * @param roleId
	 */
	public void deleteResourcesOfRole(@Nonnull Long roleId) {
		// Issues a direct SQL delete through Db, removing every grant of the role in one
		// statement.
		Db.update("delete from sys_role_resource where role_id = ?", roleId);
	}

	/**
	 * 删除某资源下的角色
	 *
	 * @param resourceId
	 */
	public void deleteRolesOfResource(@Nonnull Long resourceId) {
		Db.update("delete from sys_role_resource where resource_id = ?", resourceId);
	}

	public boolean saveRoleResource(@Nonnull Long roleId, @Nonnull Long resourceId) {
		RoleResource rr = new RoleResource();
		rr.set("role_id", roleId);
		rr.set("resource_id", resourceId);
		return rr.save();
	}

	/**
	 * 保存角色的资源列表。
	 *
	 * @param roleId
	 * @param resourceStr
	 *            角色的资源列表字符串，都是长整数，如"601,603"
	 * @return true成功，否则失败
	 */
	public boolean saveRoleResources(@Nonnull Long roleId, @Nonnull String resourceStr) {
		boolean ret = true;
		// Blank input returns true with nothing saved.
		if (StrKit.isBlank(resourceStr)) {
			return ret;
		}

		String[] resourceIds = resourceStr.split(",");
		if (ArrayKit.isNotEmpty(resourceIds)) {
			for (String resourceId : resourceIds) {
				if (StrKit.notBlank(resourceId)) {
					// Blank parts, as in 601,,603, are skipped. Once a save fails, ret is false
					// and && short-circuits, so later ids are not saved. A non-numeric part throws
					// NumberFormatException.
					ret = ret && this.saveRoleResource(roleId, Long.parseLong(resourceId));
				}
			}

		}
		return ret;
	}

	@Override
	public String getTableName() {
		return "sys_role_resource";
	}

}
