/*
 * Checks that Access-Control-Allow-Origin is sent as * on JSON responses only while acaoEnable is
 * on, and never on HTML pages. The test flips the private field on the AppSettings singleton by
 * reflection. It restores the earlier value in finally, so later tests see the setting unchanged
 * even if an assertion fails.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calleto.web.core.AppSettings;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** acao.enable时JSON响应带Access-Control-Allow-Origin: *（BaseController按控制器实例读取设置） */
public class AcaoTest extends WebTestBase {

	@Test
	public void jsonGetsAcaoHeaderOnlyWhenEnabled() throws Exception {
		Field f = AppSettings.class.getDeclaredField("acaoEnable");
		f.setAccessible(true);
		boolean was = f.getBoolean(AppSettings.me());
		try {
			f.setBoolean(AppSettings.me(), true);
			assertEquals("*", acao("/sys/test/signTest.do", "application/json"));
			assertNull(acao("/login.do", "text/html"));
			f.setBoolean(AppSettings.me(), false);
			assertNull(acao("/sys/test/signTest.do", "application/json"));
		} finally {
			f.setBoolean(AppSettings.me(), was);
		}
	}

	/**
	 * Requests the path with no session and asserts status 200. It compares the media type after
	 * splitting off any charset part, then returns the header, or null when the header is absent.
	 */
	private static String acao(String path, String contentType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals(contentType, c.getContentType().split(";")[0]);
		return c.getHeaderField("Access-Control-Allow-Origin");
	}
}
