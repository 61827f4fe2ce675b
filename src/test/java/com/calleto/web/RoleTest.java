/*
 * Covers roles, resources and Shiro annotations through HTTP, checking the database directly with
 * Db and SelectBuilder where replies hide stored rows. Role tests create, update, lock, assign
 * resources, set a welcome page, list and delete a uniquely named role. Resource tests use the sys
 * client, and the Shiro test inserts a ROLE_TEACHER user directly and removes it in finally.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calleto.web.sys.resource.Resource;
import com.calleto.web.sys.role.RoleResourceTable;
import com.calleto.web.sys.rolewelcome.RoleWelcome;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.sqlbuilder.buidler.SelectBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.junit.Test;

/** 角色、资源和Shiro注解 */
public class RoleTest extends WebTestBase {

	/**
	 * Returns the "msg" field of a JSON reply.
	 */
	private static String msg(Resp r) {
		return r.json().getString("msg");
	}

	@Test
	public void rolesCrudLocksResourcesAndWelcome() throws Exception {
		Client c = admin();
		String name = "R" + System.nanoTime();
		String id = c.post("/sys/role/create.do", "name", name, "description", "d").json().getString("data");
		// A second create with the same name is refused with a message containing 已存在.
		assertTrue(msg(c.post("/sys/role/create.do", "name", name)).contains("已存在"));
		assertTrue(c.post("/sys/role/update.do", "id", id, "description", "d2").json().getBooleanValue("ok"));
		// lock_roles中的角色不能修改、删除
		assertTrue(msg(c.post("/sys/role/update.do", "id", "1", "description", "x")).contains("锁定"));
		assertTrue(msg(c.post("/sys/role/delete.do", "id", "2")).contains("锁定"));

		// Resources are sent as the unordered list "1,3,2".
		assertTrue(c.post("/sys/role/saveRoleResources.do", "roleId", id, "roleResources", "1,3,2").json().getBooleanValue("ok"));
		// The action lists only ids 2 and 3, in ascending order, even though the table holds all
		// three rows, as the count below shows.
		assertEquals("[\"2\",\"3\"]", c.get("/sys/role/getRoleResourceIds.do", "roleId", id).body);
		RoleResourceTable rr = RoleResourceTable.me();
		SelectBuilder sql = new SelectBuilder().select().from(rr).where(rr.ROLE_ID.eq(Long.valueOf(id)));
		assertEquals(3, Db.find(sql.getSql(), sql.getParams()).size());
		// Without a roleId the reply is an empty array.
		assertEquals("[]", c.get("/sys/role/getRoleResourceIds.do").body);
		// The tree starts with a synthetic "root" node; the children of its first child are
		// resources 2 and 3, in that order.
		JSONObject root = c.get("/sys/role/getAllResourceOfRole.do", "roleId", id).array().getJSONObject(0);
		assertEquals("root", root.getString("id"));
		JSONArray kids = root.getJSONArray("data").getJSONObject(0).getJSONArray("data");
		assertEquals("2", kids.getJSONObject(0).getString("id"));
		assertEquals("3", kids.getJSONObject(1).getString("id"));
		// sys:resource只对ROLE_SYS出现在权限树中
		assertFalse(c.get("/sys/role/getAllResourceWithRootNode.do").body.contains("sys:resource"));
		assertTrue(sys().get("/sys/role/getAllResourceWithRootNode.do").body.contains("sys:resource"));

		assertTrue(c.post("/sys/role/saveRoleWelcome.do", "roleId", id, "resourceId", "3").json().getBooleanValue("ok"));
		// An unknown resource id and an unknown role id are each refused with their own message.
		assertEquals("该资源不存在", msg(c.post("/sys/role/saveRoleWelcome.do", "roleId", id, "resourceId", "999999")));
		assertEquals("该角色不存在", msg(c.post("/sys/role/saveRoleWelcome.do", "roleId", "999999", "resourceId", "3")));
		JSONArray list = c.get("/sys/role/list.do", "count", "1000", "start", "0").json().getJSONArray("data");
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			JSONObject r = list.getJSONObject(i);
			// ROLE_SYS never appears in the role list, and the new role shows the URL of welcome
			// resource 3 as welcome_path.
			assertFalse("ROLE_SYS".equals(r.getString("name")));
			if (name.equals(r.getString("name"))) {
				found = true;
				assertEquals("/sys/org.do", r.getString("welcome_path"));
			}
		}
		assertTrue(found);
		RoleWelcome rw = new RoleWelcome();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("role_id", id);
		m.put("resource_id", "3");
		// safeSetAttrs turns the string ids into Long, so the getters return numbers.
		rw.safeSetAttrs(m);
		assertEquals(Arrays.asList(Long.valueOf(id), 3L), Arrays.asList(rw.getRoleId(), rw.getResourceId()));

		assertTrue(c.post("/sys/role/delete.do", "id", id).json().getBooleanValue("ok"));
		// Deleting the role also removes its sys_role_resource rows.
		assertEquals(0L, Db.queryLong("select count(*) from sys_role_resource where role_id = ?", Long.valueOf(id)).longValue());
	}

	@Test
	public void resourcesForSysOnlyUrlCheckedAndDeletedWithChildren() throws Exception {
		// Admin is redirected to the login page for resource actions; only sys may use them.
		assertTrue(admin().get("/sys/resource/list.do").location().endsWith("/login.do"));
		Client c = sys();
		assertTrue(c.get("/sys/resource/list.do").body.contains("sys:dictType"));
		String code = "r" + System.nanoTime();
		assertTrue(msg(c.post("/sys/resource/create.do", "type", "url", "code", code, "name", "n", "url", "ftp://x")).contains("http"));
		String p = c.post("/sys/resource/create.do", "type", "menu", "code", code, "name", "p").json().getString("data");
		String k = c.post("/sys/resource/create.do", "type", "url", "code", code + "k", "name", "k", "url", "http://x",
				"parent_id", p).json().getString("data");
		assertTrue(msg(c.post("/sys/resource/update.do", "id", k, "type", "url", "url", "/x", "parentId", p)).contains("http"));
		assertTrue(c.post("/sys/resource/update.do", "id", k, "type", "url", "url", "https://y", "parentId", p).json().getBooleanValue("ok"));
		assertEquals("https://y", Resource.DAO.findById(Long.valueOf(k)).getUrl());
		// Deleting the parent menu also deletes its url child.
		assertTrue(c.post("/sys/resource/delete.do", "id", p).json().getBooleanValue("ok"));
		assertNull(Resource.DAO.findById(Long.valueOf(k)));
	}

	@Test
	public void shiroAnnotationsRedirectOrAllow() throws Exception {
		assertTrue(new Client().get("/sys/role/list.do").location().endsWith("/login.do"));
		assertTrue(new Client().get("/sys/org/list.do").location().endsWith("/login.do"));
		// ROLE_TEACHER没有sys:role、sys:org权限：转到无权限页；@ClearShiro的OrgController.list对任何登录用户开放
		String u = "t" + System.nanoTime();
		// The password is hashed with Shiro's DefaultPasswordService so that the normal login can
		// verify "pw"; role 3 is ROLE_TEACHER.
		Db.update("insert into sys_user (org_id, org_name, org_path, username, password, description, is_locked) values (1, '根机构', '1', ?, ?, 't', '0')",
				u, new DefaultPasswordService().encryptPassword("pw"));
		Long uid = Db.queryLong("select id from sys_user where username = ?", u);
		Db.update("insert into sys_user_role (user_id, role_id) values (?, 3)", uid);
		try {
			Client t = signIn(u, "pw");
			// Lacking sys:role, the teacher is redirected away from the role list.
			assertTrue(t.get("/sys/role/list.do").location().endsWith("/login.do"));
			// The org list answers 200 with org 1 for any logged-in user.
			Resp orgs = t.get("/sys/org/list.do");
			assertEquals(200, orgs.status);
			assertTrue(orgs.body.contains("\"id\":\"1\""));
		} finally {
			// Removes the role link before the user row, even when an assertion failed.
			Db.update("delete from sys_user_role where user_id = ?", uid);
			Db.update("delete from sys_user where id = ?", uid);
		}
	}
}
