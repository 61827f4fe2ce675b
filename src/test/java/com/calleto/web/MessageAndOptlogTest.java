/*
 * Tests the message fetch endpoint and the operation log. A new user gets 404 while nothing is
 * unread, gets an inserted unread message once with 200, which marks it read, and then gets 404
 * again; anonymous callers get 401. Organisation creation by admin writes an APP log entry naming
 * the operator, creation by sys writes none, and the list filters by type with newer entries
 * first.
 */
package com.calleto.web;

import static com.calleto.web.UserTest.newOrg;
import static com.calleto.web.UserTest.newUser;
import static com.calleto.web.UserTest.uniq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.activerecord.Db;

import org.junit.Test;

/** 消息拉取；操作日志的写入和列表 */
public class MessageAndOptlogTest extends WebTestBase {

	@Test
	public void fetchMessageReturnsUnreadOnceThenNotFound() throws Exception {
		String path = "/sys/message/fetchMessage.do";
		// These codes are in the JSON body, not the HTTP status.
		assertEquals(401, new Client().get(path).json().getIntValue("code"));
		String name = uniq("m");
		long id = newUser(admin(), name, "pw1234", 1);
		Client c = signIn(name, "pw1234");
		assertEquals(404, c.get(path).json().getIntValue("code"));
		String msg = uniq("消息");
		// readed '0' marks the message unread, and the fetch below must change it to '1'.
		Db.update("insert into sys_message (to_org_id, to_user_id, from_user_name, msg, readed) values (1, ?, 'admin', ?, '0')",
				id, msg);
		JSONObject j = c.get(path).json();
		assertEquals(200, j.getIntValue("code"));
		assertEquals(msg, j.getJSONArray("data").getJSONObject(0).getString("msg"));
		assertEquals("1", Db.queryStr("select readed from sys_message where msg = ?", msg));
		assertEquals(404, c.get(path).json().getIntValue("code"));
	}

	@Test
	public void optlogWrittenForNonSysUsersAndListedByTypeNewestFirst() throws Exception {
		Client a = admin();
		String first = uniq("L"), second = uniq("L"), bySys = uniq("L");
		newOrg(a, first, 1);
		newOrg(a, second, 1);
		newOrg(sys(), bySys, 1);
		// The log text takes the form 新增:...【name】, with the org name in brackets.
		assertEquals("admin", Db.queryStr("select operator from sys_optlog where log like ?", "新增:%【" + first + "】"));
		assertEquals(0, Db.queryLong("select count(*) from sys_optlog where log like ?", "%" + bySys + "%").intValue());

		String other = uniq("T");
		// A row with a made-up type shows that the list filters by whatever type is given, not
		// only APP.
		Db.update("insert into sys_optlog (type, log, operator) values (?, ?, 'admin')", other, other);
		JSONArray app = a.get("/sys/optlog/list.do", "optLogType", "APP", "count", "1000").json().getJSONArray("data");
		// These hold the positions of the two entries. Since second was created later, it must
		// have the smaller index.
		int i1 = -1, i2 = -1;
		for (int i = 0; i < app.size(); i++) {
			String log = app.getJSONObject(i).getString("log");
			assertEquals("APP", app.getJSONObject(i).getString("type"));
			i1 = log.contains(first) ? i : i1;
			i2 = log.contains(second) ? i : i2;
		}
		assertTrue(i2 >= 0 && i2 < i1);
		JSONArray byOther = a.get("/sys/optlog/list.do", "optLogType", other).json().getJSONArray("data");
		assertEquals(1, byOther.size());
		assertEquals(other, byOther.getJSONObject(0).getString("log"));
	}
}
