/*
 * Authenticated endpoints, gated on the sys:role permission, for managing roles, their resource
 * grants and their welcome pages. List results hide ROLE_SYS and are merged with each role's
 * welcome record. Create is guarded by a duplicate-name check, and update and delete by a
 * configurable list of locked role names. Resource grants are replaced as a whole in one
 * transaction. Grant queries turn the role's resources into trees through TreeBuilder.
 */
package com.calleto.web.sys.role;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.aop.Before;
import com.jfinal.core.param.Param;
import com.jfinal.log.Log;
import com.jfinal.plugin.activerecord.tx.Tx;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.search.Search;
import com.calleto.web.core.controller.BaseCrudController;
import com.calleto.web.core.kit.SettingKit;
import com.calleto.web.core.ui.tree.TreeBuilder;
import com.calleto.web.sys.resource.Resource;
import com.calleto.web.sys.rolewelcome.RoleWelcome;
import com.calleto.web.sys.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresAuthentication
@RequiresPermissions("sys:role")
@MappingTo("/sys/role")
public class RoleController extends BaseCrudController<Role> {

	private static final Log LOG = Log.getLog(RoleController.class);

	@Override
	protected Role getDaoModel() {
		return Role.DAO;
	}

	@Override
	public void index() {
		render("/com/calleto/web/sys/role/tpl/index.btl");
	}

	@Override
	protected Search beforeList(Search search) {
		// Only three columns are selected, and the ROLE_SYS role is never listed.
		search.setSelectFields("id,name,description");
		search.and("name", "!=", "ROLE_SYS");
		return search;
	}

	@Override
	protected Object afterList(List<Role> mList) {
		for (Role role : mList) {
			// Runs one query per role; the welcome record's id is removed before the merge so the
			// role keeps its own id.
			RoleWelcome rw = role.getRoleWelcome();
			if(rw!=null) {
				rw.remove("id");
				role.put(rw);
			}
		}
		return super.afterList(mList);
	}

	// -----------------------角色资源相关操作-----------------start------------------
	/**
	 * 获取角色的资源ID列表
	 *
	 * @param roleId
	 */
	public void getRoleResourceIds(@Param("roleId") Long roleId) {
		// A null id and an unknown role both give an empty JSON array rather than an error.
		if (roleId == null) {
			renderJson("[]");
			return;
		}

		Role role = Role.DAO.findById(roleId);
		if (role == null) {
			renderJson("[]");
			return;
		}

		@SuppressWarnings("rawtypes")
		List<Resource> roleResources = role.getResources();
		@SuppressWarnings("rawtypes")
		JSONObject root = TreeBuilder.buildTree(roleResources, "根节点", false);

		List<String> leafNodeIds = new ArrayList<>();
		this.getAllLeafNodeIds(root, leafNodeIds);

		this.renderJson(leafNodeIds);
	}

	/**
	 * 提取所有叶子节点的ID
	 *
	 * @param parent
	 * @param leafNodeIds
	 */
	private void getAllLeafNodeIds(JSONObject parent, List<String> leafNodeIds) {
		// Recursion follows hasChildren and the data array; any node without hasChildren true
		// counts as a leaf, including the root when it has no children.
		if (parent.getBooleanValue("hasChildren")) {
			JSONArray data = parent.getJSONArray("data");
			for (int index = 0; index < data.size(); index++) {
				JSONObject child = data.getJSONObject(index);
				getAllLeafNodeIds(child, leafNodeIds);
			}
		}
		// 只有叶子节点才放入角色资源ID列表中
		else {
			leafNodeIds.add(parent.getString("id"));
		}
	}

	/**
	 * Every resource, unfiltered, wrapped under a root whose id is forced to the string root and
	 * sent as a one-element array.
	 */
	public void getAllResourceWithRootNode() {
		Search search = new Search();

		List<Resource> resources = Resource.DAO.find(search);

		JSONObject root = TreeBuilder.buildTree(resources, "权限树", false);
		root.put("id", "root");
		JSONArray array = new JSONArray();
		array.add(root);
		this.renderJson(array.toJSONString());
	}

	/**
	 * 获取角色所有资源的树
	 *
	 * @param roleId
	 */
	public void getAllResourceOfRole(Long roleId) {
		// Unlike getRoleResourceIds, this returns the full tree of the role's granted resources
		// with parents included; an unknown role gives [].
		Role role = Role.DAO.findById(roleId);
		if (role == null) {
			renderJson("[]");
			return;
		}

		@SuppressWarnings("rawtypes")
		List<Resource> resources = role.getResources();
		@SuppressWarnings("rawtypes")
		JSONObject root = TreeBuilder.buildTree(resources, "权限树", false);
		root.put("id", "root");
		JSONArray array = new JSONArray();
		array.add(root);
		this.renderJson(array.toJSONString());
	}

	/**
	 * 保存角色的资源列表
	 *
	 * @param roleId
	 * @param roleResources
	 */
	@Before(Tx.class)
	public void saveRoleResources(@Param("roleId") Long roleId, @Param("roleResources") String roleResources) {
		// Runs under Tx, so the delete and the inserts commit together, and an exception such as a
		// non-numeric id in roleResources rolls back the delete as well.
		AjaxReturn ret = null;
		RoleResource.DAO.deleteResourcesOfRole(roleId);
		// Every user's cached menu tree is cleared because the grants have just changed.
		User.DAO.clearAllCacheUserMenuTree();
		// A blank roleResources counts as success and leaves the role with no resources.
		if (RoleResource.DAO.saveRoleResources(roleId, roleResources)) {
			ret = Ajax.ok();
		} else {
			ret = Ajax.fail("权限授权失败");
		}

		this.renderJson(ret);
	}

	// -----------------------角色资源相关操作-----------------end------------------

	@Override
	protected void afterDelete(Role m) {
		/**
		 * 删除角色之后，还需要删除和资源的关联
		 */
		RoleResource.DAO.deleteResourcesOfRole(m.getId());
	}

	@Override
	protected AjaxReturn beforeUpdate(Role m) {
		// lock_roles is a comma list, with ROLE_ADMIN passed as the fallback; trim and the split
		// regex drop spaces, e.g. ' ROLE_ADMIN , ROLE_X ' gives ROLE_ADMIN and ROLE_X.
		String lockRole = SettingKit.get("lock_roles", Role.ROLE_ADMIN);
		// The lock is checked against the stored name, so a request that renames a locked role is
		// still refused.
		Role oldRole = Role.DAO.findById(m.getId());
		if (oldRole == null) {
			return Ajax.fail("该角色不存在");
		}
		if (Arrays.asList(lockRole.trim().split("\\s*,\\s*")).contains(oldRole.getName())) {
			return Ajax.fail("该角色不能更新（系统锁定）");
		}
		return super.beforeUpdate(m);
	}

	@Override
	protected AjaxReturn beforeDelete(Role m) {
		String lockRole = SettingKit.get("lock_roles", Role.ROLE_ADMIN);
		// The same lock list guards deletion, checked against the name on m.
		if (Arrays.asList(lockRole.trim().split("\\s*,\\s*")).contains(m.getName())) {
			return Ajax.fail("该角色不能删除（系统锁定）");
		}
		return super.beforeDelete(m);
	}

	@Override
	protected AjaxReturn beforeCreate(Role m) {
		// The name check is exact and covers every role, ROLE_SYS included; on success this
		// returns ok directly instead of calling the base beforeCreate.
		Role findRole = Role.DAO.findRoleByName(m.getStr(RoleBase.KEY_NAME));
		if (findRole != null) {
			return Ajax.fail("该角色名已存在,请重新选择一个角色名");
		}
		return Ajax.ok();
	}

    /**
     * 保存角色默认主页
     *
     * @param roleId
     * @param resourceId
     */
    public void saveRoleWelcome(@Param("roleId") Long roleId, @Param("resourceId") Long resourceId) {
        // Both the role and the resource must exist before RoleWelcome.saveOrUpdate stores the
        // pairing; a false result gives a generic failure message.
        LOG.info(new StringBuilder("call saveRoleWelcome(roleId=").append(roleId).append(",resourceId=").append(resourceId).append(")").toString());
        Role findRole = Role.DAO.findById(roleId);
        if (findRole == null) {
            this.renderAjaxFail("该角色不存在");
            return;
        }

        Resource findResource = Resource.DAO.findById(resourceId);
        if (findResource == null) {
            this.renderAjaxFail("该资源不存在");
            return;
        }

        if (RoleWelcome.saveOrUpdate(roleId, resourceId)) {
            this.renderAjaxOk();
        } else {
            this.renderAjaxFail("操作失败，请联系系统管理员");
        }

    }
}
