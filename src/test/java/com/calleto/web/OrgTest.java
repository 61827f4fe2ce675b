/*
 * Tests the organisation tree over HTTP. A path joins ids with dashes from root org 1 down, as in
 * 1-p-c, and a top-level org's path is its own id. The list shows users only the subtree of their
 * own org. Read-only orgs refuse update and delete, an org with users anywhere below refuses
 * delete, and deleting a parent removes its descendants. A rename reaches users' org_name later,
 * so the test polls for it.
 */
package com.calleto.web;

import static com.calleto.web.UserTest.newOrg;
import static com.calleto.web.UserTest.newUser;
import static com.calleto.web.UserTest.uniq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calleto.web.sys.org.Org;
import com.calleto.web.sys.user.User;
import com.jfinal.plugin.activerecord.Db;

import java.util.Arrays;

import org.junit.Test;

/** 组织机构：树、新建（路径）、更新和删除的拒绝、级联删除、改名经zbus事件同步用户的org_name */
public class OrgTest extends WebTestBase {

	@Test
	public void treeOfOperatorsOrgAndPathsFromParent() throws Exception {
		Client a = admin();
		String p = uniq("P"), c = uniq("C"), s = uniq("S");
		long pId = newOrg(a, p, 1), cId = newOrg(a, c, pId);
		newOrg(a, s, 1);
		Org child = Org.DAO.findById(cId);
		assertEquals("1-" + pId + "-" + cId, child.getPath());
		// The parent id list runs from the root to the org itself.
		assertEquals(Arrays.asList(1L, pId, cId), child.getParentOrgIdList());
		String name = uniq("o");
		// A user's up-org list equals the parent list of the user's org, which includes that org.
		assertEquals(child.getParentOrgIdList(), User.DAO.findById(newUser(a, name, "pw1234", cId)).getUpOrgIdList());

		// A user placed in P sees P as the only top node, with C beneath it and S absent.
		newUser(a, name = uniq("o"), "pw1234", pId);
		JSONObject root = signIn(name, "pw1234").get("/sys/org/list.do").json();
		JSONObject pNode = root.getJSONArray("data").getJSONObject(0);
		assertEquals(1, root.getJSONArray("data").size());
		assertEquals(p, pNode.getString("value"));
		assertEquals(c, pNode.getJSONArray("data").getJSONObject(0).getString("value"));
		// Admin's list includes S.
		assertTrue(a.get("/sys/org/list.do").body.contains(s));
		// 顶层机构的路径为自身id
		long top = a.post("/sys/org/create.do", "name", uniq("T")).json().getLongValue("data");
		assertEquals("" + top, Org.DAO.findById(top).getPath());
		assertTrue(a.post("/sys/org/delete.do", "id", "" + top).json().getBooleanValue("ok"));
	}

	@Test
	public void readonlyAndUsersRefusedChildrenDeletedWithParent() throws Exception {
		Client a = admin();
		String ro = uniq("R");
		long roId = a.post("/sys/org/create.do", "name", ro, "parent_id", "1", "readonly", "1").json().getLongValue("data");
		// Even an update that keeps readonly set is refused with the read-only message.
		JSONObject j = a.post("/sys/org/update.do", "id", "" + roId, "name", uniq("R"), "parentId", "1", "readonly", "1").json();
		assertTrue(j.getString("msg").contains("只读"));
		assertTrue(a.post("/sys/org/delete.do", "id", "" + roId).json().getString("msg").contains("不能删除"));
		assertEquals(ro, Org.DAO.findById(roId).getName());

		long pId = newOrg(a, uniq("P"), 1), cId = newOrg(a, uniq("C"), pId), gId = newOrg(a, uniq("G"), cId);
		long uId = newUser(a, uniq("u"), "pw1234", gId);
		// The user sits in the grandchild G, yet deleting P is still refused.
		j = a.post("/sys/org/delete.do", "id", "" + pId).json();
		assertFalse(j.getBooleanValue("ok"));
		assertTrue(j.getString("msg").contains("有用户"));
		a.post("/sys/user/delete.do", "id", "" + uId);
		assertTrue(a.post("/sys/org/delete.do", "id", "" + pId).json().getBooleanValue("ok"));
		assertNull(Org.DAO.findById(cId));
		assertNull(Org.DAO.findById(gId));
	}

	@Test
	public void renameUpdatesOrgNameOfItsUsersThroughEvent() throws Exception {
		Client a = admin();
		long id = newOrg(a, uniq("N"), 1);
		long uId = newUser(a, uniq("u"), "pw1234", id);
		String name = uniq("新名");
		assertTrue(a.post("/sys/org/update.do", "id", "" + id, "name", name, "parentId", "1").json().getBooleanValue("ok"));
		assertEquals(name, Org.DAO.findById(id).getName());
		// Polls up to 100 times at 100 ms, about ten seconds, before the final check.
		for (int i = 0; i < 100 && !name.equals(orgNameOf(uId)); i++) {
			Thread.sleep(100);
		}
		assertEquals(name, orgNameOf(uId));
	}

	/**
	 * Reads org_name straight from sys_user, bypassing any model cache.
	 */
	private static String orgNameOf(long userId) {
		return Db.queryStr("select org_name from sys_user where id = ?", userId);
	}
}
