/*
 * User model for sys_user. It finds users by username or by org_path prefix and derives the ids of
 * parent organizations by splitting org_path. It gathers the user's roles from sys_user_role and,
 * from those roles, takes a welcome page and a deduplicated resource list. A static helper builds
 * a menu tree from role names, and two methods evict per-user menu trees from the userMenuTree
 * cache.
 */
package com.calleto.web.sys.user;

import com.alibaba.fastjson.JSONArray;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.ehcache.CacheKit;
import com.calleto.core.annotation.Table;
import com.calleto.core.optlog.Optlogable;
import com.calleto.core.search.Search;
import com.calleto.web.core.ui.tree.TreeBuilder;
import com.calleto.web.sys.org.Org;
import com.calleto.web.sys.resource.Resource;
import com.calleto.web.sys.role.Role;
import com.calleto.web.sys.rolewelcome.RoleWelcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 用户表
 */
@Table(value = "sys_user", id = "id")
public class User extends UserBase<User> implements Optlogable{

	private static final long serialVersionUID = 9101751460389244620L;

	/**
	 * is_locked is stored as a string, "1" meaning locked and "0" unlocked.
	 */
	public static final String IS_LOCKED_ON = "1";
	public static final String IS_LOCKED_OFF = "0";
	
	/**
	 * Cache name whose entries are keyed by user id, as the eviction methods use.
	 */
	public static final String CACHE_USER_MENU_TREE ="userMenuTree";
	
	public static final User DAO = new User();
	
	/**
	 * Unlike TagObj, this model turns on auto-modify and logical removal.
	 */
	public User() {
		this.setSupportAutoModify(true);
		this.setSupportLogicRemove(true);
	}
	
	public String getTableName() {
		return "sys_user";
	}

	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof User)) {
			return false;
		}
		
		User other = (User) o;
		if (Objects.equals(this.getId(), other.getId()) && Objects.equals(this.getStr(KEY_USERNAME), other.getStr(KEY_USERNAME))) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same two fields as equals, keeping both consistent; for example id 1 and
		// username null give 37*(37*17+1)+0 = 23310.
		int result = 17;
		result = 37 * result + Objects.hashCode(this.getId());
		result = 37 * result + Objects.hashCode(this.getStr(KEY_USERNAME));
		return result;
    }
	
	/**
	 * 根据用户名查找用户对象
	 */
	@CheckForNull
	public User findByUsername(@Nonnull String username) {
		// Always queries through DAO, so the instance it is called on does not matter; returns the
		// first match or null.
		return DAO.findFirst(new Search(KEY_USERNAME, "=", username));
	}
	
	/**
	 * 是否存在该用户名的用户
	 */
	public boolean isExist(@Nonnull String username) {
		if (findByUsername(username) !=null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据orgPath查找用户对象
	 */
	public List<User> findByOrgPath(String orgPath) {
		// Prefix match, so orgPath "1-5" finds users with paths "1-5" and "1-5-9".
		Search search = new Search(KEY_ORG_PATH, "like", orgPath + "%");
		return DAO.find(search);
	}
	
	/**
	 * 根据orgPath，获取上级部门的ID集合，用于权限筛选
	 */
	public List<Long> getUpOrgIdList() {
		List<Long> orgIdList = new ArrayList<Long>();
		String orgPath = this.getOrgPath();
		if (StrKit.notBlank(orgPath)) {
			//根据"-"截取id，得到数组
			String orgIds[] = orgPath.split("\\-");
			for (String orgId : orgIds) {
				orgIdList.add(Long.parseLong(orgId));
			}
			return orgIdList;
		}
		// A blank or null org_path yields an empty list, not null.
		return orgIdList;
	}
	
	/**
	 * 根据用户拥有的组织，得到该组织下的子组织的ID集合，用于权限筛选
	 */
	public List<Long> getOrgChidrenIdList() {
		// getOrg returns whatever Org.DAO.findById finds for org_id, and the next line calls
		// getChildren on it, so the user's org must exist.
		Org myOrg = this.getOrg();
		List<Org> orgList = myOrg.getChildren();
		List<Long> orgIdList = new ArrayList<Long>(orgList.size());
		for (Org org : orgList) {
			orgIdList.add(org.getId());
		}
		return orgIdList;
	}
	
	/**
	 * 获取用户所拥有的组织
	 */
	public Org getOrg() {
		return Org.DAO.findById(this.getOrgId());
	}
	
	@Nonnull
	public List<Role> getRoles(){			
		// Only roles with record_status 0 linked to this user's id in sys_user_role are returned.
		return Role.DAO.find("select sr.* from sys_role sr join sys_user_role sur on sur.role_id = sr.id where sr.record_status = 0 and sur.user_id=?", this.getId());
	}
	
	@CheckForNull
	public RoleWelcome getRoleWelcome(){	
		// The first role, in query order, that has a welcome page decides the result; null when
		// none has one.
		List<Role> roles = this.getRoles();
		for (Role role : roles) {
			RoleWelcome rw = role.getRoleWelcome();
			if(rw !=null){
				return rw;
			}
		}
		return null;
	}
	
	@Nonnull
	public List<Resource> getuResourceList(){	
		List<Role> roles = this.getRoles();
		List<Resource> resourceList = new ArrayList<Resource>();
		for (Role role : roles) {
			List<Resource> rList = role.getResources();
			for(Resource resource : rList){
				// contains relies on Resource.equals, so a resource shared by several roles
				// appears once, at its first position.
				if(!resourceList.contains(resource)){
					resourceList.add(resource);
				}
			}
		}
		return resourceList;
	}
	
	@Nonnull
	public static JSONArray getMenuTreeTopLeaf(String roleNames){
		List<Resource> resourceList = new ArrayList<Resource>();
		Map<Long, Boolean> resourceMap = new HashMap<Long, Boolean>();
		List<Role> roles = Role.findRolesByRoleNames(roleNames);
		for (Role role : roles) {
			List<Resource> rList = role.getMenuResources();
			for(Resource resource : rList){
				Long id = resource.getId();
				if(!resourceMap.containsKey(id)){
					resourceList.add(resource);
					resourceMap.put(id, true);
				}
			}
		}
		return TreeBuilder.buildTopLeafOfTree(resourceList, false);		
	}
	
	/**
	 * Evicts only this user's cached menu tree; the next method empties the whole cache.
	 */
	public void clearCacheUserMenuTree(@Nonnull Long userId){
		CacheKit.remove(CACHE_USER_MENU_TREE, userId);
	}
	
	public void clearAllCacheUserMenuTree(){
		CacheKit.removeAll(CACHE_USER_MENU_TREE);
	}



	@Override
	public String getModelOptlogStr() {		
		// Label used when this user appears in operation logs, e.g. 用户【alice】.
		return "用户【"+this.getUsername()+"】";
	}

	@Override
	public Map<String, String> getTitleMap() {
		// Extends the base header map: "netid" and "NETID" both map to username so either casing
		// of the header is accepted, and "手机号" maps to mobile alongside the base "手机号码".
		Map<String, String> titleMap = super.getTitleMap();
		titleMap.put("部门", KEY_ORG_NAME);
		titleMap.put("netid", KEY_USERNAME);
		titleMap.put("NETID", KEY_USERNAME);
		titleMap.put("手机号", KEY_MOBILE);
		titleMap.put("使用人姓名", KEY_DESCRIPTION);
		
		return titleMap;
	}
}
