/*
 * Checks that the settings list is filtered by role, that create is reserved for sys, and that
 * read-only flags limit what admin may change. After each write, SettingKit returns the stored
 * value. The second test renames root_org_name and polls the database until org 1 and its users
 * carry the new name, then restores the old name in finally.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calleto.web.core.kit.SettingKit;
import com.jfinal.plugin.activerecord.Db;

import org.junit.Test;

/** 系统设定 */
public class SettingTest extends WebTestBase {

	@Test
	public void settingsListedByRoleCreatedUpdatedAndDeleted() throws Exception {
		Client a = admin();
		Client s = sys();
		// With keyword "org", admin sees root_org_name but not org_has_code, while sys sees both.
		// lock_roles stays hidden from sys as well.
		String adminList = a.get("/sys/setting/list.do", "keyword", "org", "count", "100", "start", "0").body;
		assertTrue(adminList.contains("root_org_name"));
		assertFalse(adminList.contains("org_has_code"));
		assertTrue(s.get("/sys/setting/list.do", "keyword", "org", "count", "100", "start", "0").body.contains("org_has_code"));
		assertFalse(s.get("/sys/setting/list.do", "keyword", "lock_", "count", "100", "start", "0").body.contains("lock_roles"));

		String n = "s" + System.nanoTime();
		// Admin is refused creation with "无权访问".
		assertEquals("无权访问", a.post("/sys/setting/create.do", "name", n, "value", "1").json().getString("msg"));
		// readonly "1" makes the setting read-only for admin; sys can still update it.
		String ro = s.post("/sys/setting/create.do", "name", n, "value", "v1", "readonly", "1").json().getString("data");
		assertEquals("v1", SettingKit.get(n));
		assertEquals("只读参数，不能修改",
				a.post("/sys/setting/update.do", "id", ro, "name", n, "value", "x").json().getString("msg"));
		assertTrue(s.post("/sys/setting/update.do", "id", ro, "name", n, "value", "v2").json().getBooleanValue("ok"));
		assertEquals("v2", SettingKit.get(n));
		// 管理员可改可修改的参数，但不能把它改成只读
		String rw = s.post("/sys/setting/create.do", "name", n + "w", "value", "1", "readonly", "0").json().getString("data");
		assertTrue(a.post("/sys/setting/update.do", "id", rw, "name", n + "w", "value", "2", "readonly", "1").json().getBooleanValue("ok"));
		assertEquals("0", Db.queryStr("select readonly from sys_setting where id = ?", Long.valueOf(rw)));
		assertEquals("2", SettingKit.get(n + "w"));

		assertTrue(s.post("/sys/setting/delete.do", "id", ro).json().getBooleanValue("ok"));
		assertTrue(s.post("/sys/setting/delete.do", "id", rw).json().getBooleanValue("ok"));
		// After the delete, SettingKit falls back to the given default.
		assertEquals("gone", SettingKit.get(n, "gone"));
	}

	/**
	 * Updates the setting, then polls up to 100 times at 100 ms intervals (about 10 seconds) until
	 * org 1 and the admin user both carry the new name. AssertionError reports a timeout.
	 */
	private static void rootOrgName(Client s, String id, String name) throws Exception {
		assertTrue(s.post("/sys/setting/update.do", "id", id, "name", "root_org_name", "value", name).json().getBooleanValue("ok"));
		for (int i = 0; i < 100; i++) {
			if (name.equals(Db.queryStr("select name from sys_org where id = 1"))
					&& name.equals(Db.queryStr("select org_name from sys_user where username = 'admin'"))) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("机构1及其用户未改名为" + name);
	}

	@Test
	public void rootOrgNameRenamesOrgOneAndItsUsersThroughEvents() throws Exception {
		Client s = sys();
		// Looks up the row id of root_org_name and the current org 1 name, so finally can restore
		// it.
		String id = Db.queryLong("select id from sys_setting where name = 'root_org_name'").toString();
		String old = Db.queryStr("select name from sys_org where id = 1");
		try {
			rootOrgName(s, id, "根" + System.nanoTime());
		} finally {
			rootOrgName(s, id, old);
		}
	}
}
