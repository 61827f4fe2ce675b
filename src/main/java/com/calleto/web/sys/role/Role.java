/*
 * Model for sys_role rows, with queries that reach related tables: resources through the
 * sys_role_resource join, users through sys_user_role, and the role's welcome record. Equality and
 * hashing use id and name. Finders look roles up by exact name. The list form takes a
 * comma-separated string of names.
 */
package com.calleto.web.sys.role;

import com.jfinal.kit.StrKit;
import com.calleto.core.annotation.Table;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Cnd;
import com.calleto.core.search.Search;
import com.calleto.web.sys.resource.Resource;
import com.calleto.web.sys.resource.ResourceType;
import com.calleto.web.sys.rolewelcome.RoleWelcome;
import com.calleto.web.sys.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@Table(value = "sys_role", id = "id")
public class Role extends RoleBase<Role> implements Optlogable {

	private static final long serialVersionUID = -9048277415854659456L;

	public static final String ROLE_ADMIN = "ROLE_ADMIN";
	public static final String ROLE_SYS = "ROLE_SYS";

	public static final Role DAO = new Role();

	public Role() {
		this.setSupportAutoModify(true);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof Role)) {
			return false;
		}
		Role other = (Role) o;
		// Both id and name must match; nulls count as equal to nulls.
		if (Objects.equals(this.getId(), other.getId()) && Objects.equals(this.getStr(KEY_NAME), other.getStr(KEY_NAME))) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Mirrors equals by mixing id and name with the same 17 and 37 scheme used by Resource.
		result = 37 * result + Objects.hashCode(this.getId());
		result = 37 * result + Objects.hashCode(this.getStr(KEY_NAME));
		return result;
	}

	/**
	 * 查询该角色拥有的所有资源，包括菜单和操作
	 *
	 * @return
	 */
	public @Nonnull List<Resource> getResources() {
		// Returns granted resources of every type, but only rows with record_status 0; the role is
		// matched by its own id.
		return Resource.DAO.find(
				"select sys_resource.* from sys_resource "
						+ "join sys_role_resource on sys_role_resource.resource_id = sys_resource.id "
						+ "where sys_resource.record_status = 0 " + "and sys_role_resource.role_id = ?",
				getId());
	}

	/**
	 * 查询该角色拥有的所有菜单及外链资源
	 *
	 * @return
	 */
	public @Nonnull List<Resource> getMenuResources() {
		// Same join limited to menu and url types, so opt resources are left out; the type strings
		// are the ResourceType enum names.
		return Resource.DAO.find("select sr.* from sys_resource sr "
				+ "join sys_role_resource srr on srr.resource_id = sr.id "
				+ "where sr.record_status = 0 and (sr.type= ? or sr.type=?) and srr.role_id = ?",
				ResourceType.menu.name(), ResourceType.url.name(), getId());
	}

	public @Nonnull List<User> getRoleUsers() {
		// Users are matched through the role's name rather than its id.
		String sql = "select u.* from sys.sys_user u " + "join sys.sys_user_role ur on ur.user_id = u.id "
				+ "join sys.sys_role r on ur.role_id = r.id " + "where r.name=?";
		return User.DAO.find(sql, getName());
	}

	public static @Nonnull List<Role> findRolesByRoleNames(String roleNames) {
		// Blank input returns an empty mutable list without querying.
		if (StrKit.isBlank(roleNames)) {
			return new ArrayList<>();
		}
		Search search = new Search();
		List<String> params = new ArrayList<>();
		// Names are split on commas as given, with no trimming; e.g. ROLE_A,ROLE_B produces an IN
		// condition over two names.
		Collections.addAll(params, roleNames.split(","));
		search.and(Cnd.in("name", params));
		return DAO.find(search);
	}

	@CheckForNull
	public Role findRoleByName(String name) {
		// Instance method that queries through DAO; returns the first exact match or null.
		Search search = new Search("name", "=", name);
		return DAO.findFirst(search);
	}

	@CheckForNull
	public RoleWelcome getRoleWelcome() {
		// Only the first welcome record found for this role id is returned, or null if there is
		// none.
		Search search = new Search("role_id", "=", getId());
		return RoleWelcome.DAO.findFirst(search);
	}

	@Override
	public String getModelOptlogStr() {
		return new StringBuilder("角色【").append(this.getStr(KEY_NAME)).append("】").toString();
	}

}
