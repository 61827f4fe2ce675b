package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calleto.web.sys.user.User;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** 用户：列表、新建、更新、删除、角色、调岗、改密码、Excel导入 */
public class UserTest extends WebTestBase {

	static String uniq(String p) {
		return p + System.nanoTime() % 1000000000L;
	}

	static long newOrg(Client c, String name, long parent) throws Exception {
		return c.post("/sys/org/create.do", "name", name, "parent_id", "" + parent).json().getLongValue("data");
	}

	static long newUser(Client c, String name, String pw, long org) throws Exception {
		return c.post("/sys/user/create.do", "username", name, "password", pw, "org_id", "" + org,
				"description", "测试").json().getLongValue("data");
	}

	static Record user(long id) {
		return Db.findFirst("select * from sys_user where id = ?", id);
	}

	@Test
	public void createHashesPasswordRefusesDuplicateAndUpdateRehashesOrKeeps() throws Exception {
		Client a = admin();
		String org = uniq("部门");
		long orgId = newOrg(a, org, 1);
		String name = uniq("u");
		long id = newUser(a, name, "pw1234", orgId);
		Record u = user(id);
		assertTrue(u.getStr("password").startsWith("$shiro1$"));
		assertEquals("1-" + orgId, u.getStr("org_path"));
		assertEquals(org, u.getStr("org_name"));
		signIn(name, "pw1234");
		assertTrue(a.post("/sys/user/create.do", "username", name, "password", "x").json().getString("msg")
				.contains("该用户已存在"));

		assertTrue(a.post("/sys/user/update.do", "id", "" + id, "password", "", "mobile", "139").json().getBooleanValue("ok"));
		assertEquals(u.getStr("password"), user(id).getStr("password"));
		a.post("/sys/user/update.do", "id", "" + id, "password", "pw5678");
		signIn(name, "pw5678");
	}

	@Test
	public void listIsPagedWithinOperatorsOrgSubtreeWithRoles() throws Exception {
		Client a = admin();
		long orgA = newOrg(a, uniq("A"), 1), orgA1 = newOrg(a, uniq("A1"), orgA), orgB = newOrg(a, uniq("B"), 1);
		String op = uniq("op"), a1 = uniq("a1"), a2 = uniq("a2");
		long opId = newUser(a, op, "pw1234", orgA), a1Id = newUser(a, a1, "pw", orgA1);
		newUser(a, a2, "pw", orgA);
		long bId = newUser(a, uniq("b"), "pw", orgB);
		a.post("/sys/user/saveUserRoles.do", "userId", "" + opId, "userRoles", "1");
		assertTrue(a.post("/sys/user/saveUserRoles.do", "userId", "" + a1Id, "userRoles", "3,4").json().getBooleanValue("ok"));
		assertEquals("不允许授予系统管理员角色", a.post("/sys/user/saveUserRoles.do", "userId", "" + a1Id, "userRoles", "3,2").json().getString("msg"));
		JSONArray roles = a.get("/sys/user/getRoles.do", "userId", "" + a1Id).array();
		int checked = 0;
		for (Object r : roles) {
			JSONObject role = (JSONObject) r;
			assertFalse(role.getString("name").equals("ROLE_SYS"));
			assertEquals(role.getString("name").matches("ROLE_(TEACHER|STUDENT)") ? 1 : 0, role.getIntValue("checked"));
			checked += role.getIntValue("checked");
		}
		assertEquals(2, checked);

		Client c = signIn(op, "pw1234");
		JSONObject all = c.get("/sys/user/list.do").json();
		assertEquals(2, all.getIntValue("total_count"));
		JSONArray data = all.getJSONArray("data");
		JSONObject first = data.getJSONObject(0);
		assertEquals(a2, first.getString("username")); // 按org_path排序
		String a1Roles = data.getJSONObject(1).getString("roles");
		assertTrue(a1Roles.equals("教职工,学生") || a1Roles.equals("学生,教职工"));
		JSONObject page = c.get("/sys/user/list.do", "start", "1", "count", "1").json();
		assertEquals(1, page.getIntValue("pos"));
		assertEquals(a1, page.getJSONArray("data").getJSONObject(0).getString("username"));
		// 子树之外的orgPath无效
		assertEquals(2, c.get("/sys/user/list.do", "orgPath", "1").json().getIntValue("total_count"));

		assertTrue(c.post("/sys/user/saveUserRoles.do", "userId", "" + bId, "userRoles", "3").json().getString("msg").contains("无权操作"));
		assertEquals(0L, Db.queryLong("select count(*) from sys_user_role where user_id = ?", bId).longValue());

		// 调岗
		String[][] refused = { { "" + a1Id, "" + orgA1, "无需调岗" }, { "" + a1Id, "" + orgB, "无权操作" }, { "" + bId, "" + orgA, "无权操作" },
				{ "-1", "" + orgA, "该用户不存在" }, { "" + a1Id, "-1", "不存在" } };
		for (String[] r : refused) {
			JSONObject j = c.post("/sys/user/changeOrg.do", "userId", r[0], "orgId", r[1]).json();
			assertFalse(j.getBooleanValue("ok"));
			assertTrue(j.getString("msg"), j.getString("msg").contains(r[2]));
		}
		assertTrue(c.post("/sys/user/changeOrg.do", "userId", "" + a1Id, "orgId", "" + orgA).json().getBooleanValue("ok"));
		assertEquals("1-" + orgA, user(a1Id).getStr("org_path"));
		assertEquals(orgA, user(a1Id).getLong("org_id").longValue());
	}

	@Test
	public void deleteIsLogicalAndLockedUsersRefused() throws Exception {
		Client a = admin();
		String name = uniq("d");
		long id = newUser(a, name, "pw1234", 1);
		assertTrue(a.post("/sys/user/delete.do", "id", "" + id).json().getBooleanValue("ok"));
		assertEquals(1, user(id).getInt("record_status").intValue());
		assertFalse(a.get("/sys/user/list.do", "count", "1000").body.contains(name));
		assertTrue(new Client().post("/login.do", "username", name, "password", "pw1234").location().endsWith("/login.do"));
		assertFalse(a.post("/sys/user/delete.do", "id", "1").json().getBooleanValue("ok"));
		assertEquals(0, user(1).getInt("record_status").intValue());
	}

	@Test
	public void updatePasswordValidatesAndChecksOldPassword() throws Exception {
		String name = uniq("p");
		Client a = admin();
		a.post("/sys/user/saveUserRoles.do", "userId", "" + newUser(a, name, "old123", 1), "userRoles", "1");
		Client c = signIn(name, "old123");
		String[][] cases = { { "", "new123", "new123", "原有密码不能为空" }, { "old123", "ab", "ab", "确认密码不能为空" },
				{ "old123", "new123", "new124", "两次输入的新密码不一致" }, { "bad123", "new123", "new123", "原密码错误" } };
		for (String[] k : cases) {
			JSONObject j = c.post("/sys/user/updatePassword.do", "oldPassword", k[0], "newPassword", k[1], "confirmPassword", k[2]).json();
			assertFalse(j.getBooleanValue("ok"));
			assertEquals(k[3], j.getString("msg").substring(0, k[3].length()));
		}
		assertEquals("更新密码成功", c.post("/sys/user/updatePassword.do", "oldPassword", "old123", "newPassword", "new123",
				"confirmPassword", "new123").json().getString("msg"));
		signIn(name, "new123");
	}

	@Test
	public void importFromExcelCountsNewAndExistingUsers() throws Exception {
		Client a = admin();
		String org = uniq("导入");
		long orgId = newOrg(a, org, 1);
		String n1 = uniq("x"), n2 = uniq("y");
		JSONObject j = a.upload("/sys/user/importFromExcel.do", "upload", "u.xls", excel(new HSSFWorkbook(), n1, org)).json();
		assertEquals(200, j.getIntValue("code"));
		assertEquals("成功导入1条", j.getString("msg"));
		Record u = Db.findFirst("select * from sys_user where username = ?", n1);
		assertEquals("CAS", u.getStr("type"));
		assertEquals("1-" + orgId, u.getStr("org_path"));
		assertEquals("张三", u.getStr("description"));

		j = a.upload("/sys/user/importFromExcel.do", "upload", "u.xlsx", excel(new XSSFWorkbook(), n2, null, "admin", null)).json();
		assertEquals(201, j.getIntValue("code"));
		assertEquals("成功导入1条，存在用户：admin", j.getString("msg"));
		assertEquals("1", Db.queryStr("select org_path from sys_user where username = ?", n2));
		User x = new User();
		x.safeSetAttrs(Collections.<String, Object> singletonMap("org_id", "" + orgId));
		assertEquals(orgId, x.getOrgId().longValue());
	}

	private static byte[] excel(Workbook wb, String... userAndOrg) throws Exception {
		Sheet s = wb.createSheet();
		String[] titles = { "NETID", "使用人姓名", "部门", "手机号" };
		Row r = s.createRow(0);
		for (int i = 0; i < titles.length; i++) {
			r.createCell(i).setCellValue(titles[i]);
		}
		for (int i = 0; i < userAndOrg.length; i += 2) {
			r = s.createRow(i / 2 + 1);
			r.createCell(0).setCellValue(userAndOrg[i]);
			r.createCell(1).setCellValue("张三");
			if (userAndOrg[i + 1] != null) {
				r.createCell(2).setCellValue(userAndOrg[i + 1]);
			}
			r.createCell(3).setCellValue("13900000000");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return out.toByteArray();
	}
}
