/*
 * Drives the running web application over HTTP through the inherited Client and Resp helpers,
 * signed in through admin() or sys() or left anonymous, and checks status codes, redirects, page
 * markup and JSON replies. The first test loads each management page, scrapes every /sys/...do
 * address its markup names, and checks that each is a registered JFinal action key that the same
 * role can call without a 404 or a bounce to the login page. The remaining tests cover the version
 * page, version CRUD, flash-based error pages, the rewrite redirect, Druid access, request signing
 * and the webix page. The tests share the server's sessions and database, so created records get
 * System.nanoTime() suffixes.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.core.JFinal;
import com.jfinal.kit.HashKit;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** 各管理页面及其action、版本页、出错页、URL重写、Druid统计、签名测试、webix页 */
public class PagesTest extends WebTestBase {

	/**
	 * Body text the Druid endpoints return to any user without the sys role; both the admin and
	 * the anonymous client receive it.
	 */
	private static final String NOPERMIT = "not permitted to view this page";

	/**
	 * Reads the online user count from the version page with the same client, so the read does not
	 * add a session. Asserting find() before group() makes a missing cell fail as an assertion
	 * instead of an IllegalStateException.
	 */
	private static int online(Client c) throws Exception {
		Matcher m = Pattern.compile("在线人数</td><td>(\\d+)<").matcher(c.get("/sys/version.do").body);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void managementPagesNameOnlyActionsThatAnswer() throws Exception {
		Client a = admin(), s = sys();
		// Client and path pairs flattened into one array, so the loop steps by two.
		// /sys/setting.do appears for both admin and sys because its markup differs by role.
		Object[] pages = { a, "/index.do", a, "/sys/user.do", a, "/sys/org.do", a, "/sys/role.do", s, "/sys/resource.do",
				a, "/sys/dict.do", a, "/sys/dict.do?code=sex", s, "/sys/dicttype.do", a, "/sys/setting.do", s, "/sys/setting.do",
				a, "/sys/tag.do?code=tag", a, "/sys/file.do", a, "/sys/optlog.do", a, "/sys/version.do" };
		// The shared script is fetched by an anonymous client, so it must be served without login.
		assertTrue(new Client().get("/js/sys.js").body.contains("data-list"));
		// 未知的action名会被JFinal当作index的urlPara，所以先查action表
		List<String> actionKeys = JFinal.me().getAllActionKeys();
		for (int i = 0; i < pages.length; i += 2) {
			Client c = (Client) pages[i];
			String page = c.get((String) pages[i + 1]).body;
			assertTrue(pages[i + 1] + "", page.contains("/js/sys.js"));
			Set<String> actions = new LinkedHashSet<>();
			// Captures each quoted string that starts with /sys/ and ends in .do, using only word
			// characters and slashes. The LinkedHashSet requests each action once, in page order.
			for (Matcher m = Pattern.compile("\"(/sys/[\\w/]+\\.do)").matcher(page); m.find();) {
				actions.add(m.group(1));
			}
			for (String action : actions) {
				// Action keys carry no suffix, so "/sys/user/list.do" is looked up as
				// "/sys/user/list".
				assertTrue(pages[i + 1] + " " + action, actionKeys.contains(action.replace(".do", "")));
				Resp r = c.get(action);
				assertNotEquals(pages[i + 1] + " " + action, 404, r.status);
				// A redirect to the login page would mean that this role's page links to an action
				// the role may not call.
				assertFalse(pages[i + 1] + " " + action, r.location().endsWith("/login.do"));
			}
		}
		// Only the sys role sees the create action on the settings page; the next line checks that
		// admin does not.
		assertTrue(s.get("/sys/setting.do").body.contains("/sys/setting/create.do"));
		assertFalse(a.get("/sys/setting.do").body.contains("/sys/setting/create.do"));
	}

	@Test
	public void versionPageShowsVersionsRuntimeAndOnlineCount() throws Exception {
		Client c = admin();
		String body = c.get("/sys/version.do").body;
		// Expects the literal version strings as they appear in the version table cells.
		assertTrue(body.contains("<td>9.11.3</td>") && body.contains("<td>8.7.1</td>") && body.contains("2.2-java8-v6"));
		assertTrue(body.contains("<td>" + System.getProperty("java.version") + "</td>"));
		// The uptime cell must end in digits followed by 秒, optionally preceded by day, hour and
		// minute parts, as in "1天2小时3分4秒" or just "5秒".
		assertTrue(body, Pattern.compile("运行时间</td><td>[\\d天小时分]*\\d+秒<").matcher(body).find());
		// The admin page has a cell reading others, while the sys page has a cell reading sys.
		assertTrue(body.contains("<td>others</td>"));
		assertTrue(sys().get("/sys/version.do").body.contains("<td>sys</td>"));
		// 新会话使在线人数加1，退出减1
		int n = online(c);
		// Signing in a second admin opens a new session, so the count seen by c rises by one.
		// Logging that session out brings it back to n. Any session opened by another test in
		// between would break the equality.
		Client other = admin();
		assertEquals(n + 1, online(c));
		other.get("/logout.do");
		assertEquals(n, online(c));
		// Anonymous access to the version page is redirected to the login page.
		assertTrue(new Client().get("/sys/version.do").location().endsWith("/login.do"));
	}

	@Test
	public void versionCrud() throws Exception {
		Client c = admin();
		// The modulo keeps at most eight digits, for example "v12345678", so repeated runs rarely
		// collide.
		String v = "v" + System.nanoTime() % 100000000;
		JSONObject r = c.post("/sys/version/create.do", "version", v, "release_at", "2020-01-02", "release_note", "初版").json();
		assertTrue(r.getBooleanValue("ok"));
		// The create action returns the new record id in "data", and that id drives the later
		// update, detail and delete calls.
		String id = r.getString("data");
		assertTrue(c.post("/sys/version/update.do", "id", id, "release_note", "修订").json().getBooleanValue("ok"));
		JSONObject d = c.get("/sys/version/detail.do", "id", id).json().getJSONObject("data");
		assertEquals(v, d.getString("version"));
		assertEquals("修订", d.getString("release_note"));
		assertTrue(c.get("/sys/version/list.do", "count", "100000", "start", "0").body.contains(v));
		assertTrue(c.post("/sys/version/delete.do", "id", id).json().getBooleanValue("ok"));
		// Once the record is deleted, detail answers with ok false and a second delete returns the
		// "record does not exist" message.
		assertFalse(c.get("/sys/version/detail.do", "id", id).json().getBooleanValue("ok"));
		assertEquals("删除失败,该记录不存在", c.post("/sys/version/delete.do", "id", id).json().getString("msg"));
	}

	@Test
	public void errorPagesFlash404And500() throws Exception {
		Client c = new Client();
		// The failed login leaves a flash message in the session, which /error.do shows once.
		c.post("/login.do", "username", "admin", "password", "bad");
		Resp r = c.get("/error.do");
		assertEquals(200, r.status);
		assertTrue(r.body.contains("用户名或者密码错误"));
		// flash只取一次
		assertTrue(c.get("/error.do").body.contains("系统出错，请稍后再试"));

		// The nanoTime makes the path unregistered, so the 404 page is rendered.
		r = c.get("/no" + System.nanoTime() + ".do");
		assertEquals(404, r.status);
		assertTrue(r.body.contains("404 页面不存在"));
		// 未上传图片时nicedit抛出异常
		r = admin().get("/sys/file/nicedit.do");
		assertEquals(500, r.status);
		assertTrue(r.body.contains("500 系统出错"));
	}

	@Test
	public void rewriteRedirectsThroughRewriters() throws Exception {
		Client c = admin();
		// For this address the rewriters answer with a 302 to a search URL built from it. The next
		// line shows that an address they do not match passes through unchanged.
		Resp r = c.get("/rewrite.do", "url", "https://www.baidu.com");
		assertEquals(302, r.status);
		assertEquals("https://www.baidu.com/s?wd=jfinal&oq=jfinal", r.location());
		assertEquals("http://127.0.0.1/a", c.get("/rewrite.do", "url", "http://127.0.0.1/a").location());
		// An anonymous client is sent to the login page before any rewrite takes place.
		assertTrue(new Client().get("/rewrite.do", "url", "https://www.baidu.com").location().endsWith("/login.do"));
	}

	@Test
	public void druidForSysOnly() throws Exception {
		// Druid's JSON API reports ResultCode 1 when the request is accepted.
		Resp r = sys().get("/druid/basic.json");
		assertEquals(1, r.json().getIntValue("ResultCode"));
		assertTrue(sys().get("/druid/index.html").body.contains("druid"));
		assertTrue(admin().get("/druid/basic.json").body.contains(NOPERMIT));
		assertTrue(new Client().get("/druid/index.html").body.contains(NOPERMIT));
	}

	@Test
	public void signTestVerifiesSign() throws Exception {
		String ts = "" + System.currentTimeMillis();
		// The signature is the MD5 of the non-sign parameters sorted by name (age, appid, code,
		// timestamp) and joined as key=value with &, followed by &secret=. The value "x y" is used
		// raw, not URL-encoded.
		String sign = HashKit.md5("age=3&appid=APP_ID_PLACEHOLDER&code=x y&timestamp=" + ts + "&secret=APP_SECRET_PLACEHOLDER");
		Client c = new Client();
		String[] p = { "appid", "APP_ID_PLACEHOLDER", "timestamp", ts, "code", "x y", "age", "3", "sign", sign };
		assertTrue(c.get("/sys/test/signTest.do", p).json().getBooleanValue("ok"));
		// Index 5 holds the value of "code", so changing it to "y" leaves the old sign stale.
		p[5] = "y";
		assertEquals("签名错误", c.get("/sys/test/signTest.do", p).json().getString("msg"));
		// A request without sign is rejected.
		assertFalse(c.get("/sys/test/signTest.do", "appid", "APP_ID_PLACEHOLDER", "timestamp", ts).json().getBooleanValue("ok"));
		// A valid sign with another appid is rejected as well.
		assertFalse(c.get("/sys/test/signTest.do", "appid", "other", "timestamp", ts, "sign", sign).json().getBooleanValue("ok"));
		assertTrue(c.get("/sys/test.do").body.contains("/sys/test/signTest.do"));
	}

	@Test
	public void webixPage() throws Exception {
		// The webix page answers 200 to an anonymous client.
		Resp r = new Client().get("/sys/webix.do");
		assertEquals(200, r.status);
		assertTrue(r.body.contains("<h1>Webix</h1>"));
	}
}
