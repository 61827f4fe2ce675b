package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calleto.core.model.SimpleUser;
import com.calleto.web.core.beetl.BeetlJFinalRenderFactory;
import com.calleto.web.core.beetl.VariantsKit;
import com.calleto.web.core.shiro.ShiroDbRealm;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.jfinal.render.Render;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.support.DelegatingSubject;
import org.apache.shiro.util.ThreadContext;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.core.resource.StringTemplateResourceLoader;
import org.beetl.ext.jfinal.BeetlRenderFactory;
import org.junit.Test;

/** 模板函数shiro.*、QR、Code128；按设备类型选择模板变体 */
public class TemplateTest extends WebTestBase {

	/** servlet接口的替身：get/setAttribute(Names)存取attrs，其余方法按方法名应答 */
	static <T> T stub(Class<T> type, Map<String, Object> attrs, Object... answers) {
		Map<Object, Object> a = new HashMap<>();
		for (int i = 0; i < answers.length; i += 2) {
			a.put(answers[i], answers[i + 1]);
		}
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			switch (m.getName()) {
			case "setAttribute":
				return attrs.put((String) args[0], args[1]);
			case "getAttribute":
				return attrs.get(args[0]);
			case "getAttributeNames":
				return Collections.enumeration(new ArrayList<>(attrs.keySet()));
			default:
				return a.get(m.getName());
			}
		}));
	}

	@Test
	public void shiroQrAndCode128RenderedByTheAppsGroupTemplate() throws Exception {
		SimpleUser user = new SimpleUser(1L, "admin", "管理员", "ADMIN");
		user.setRoleNames("ROLE_ADMIN");
		ThreadContext.bind(new DelegatingSubject(new SimplePrincipalCollection(user, "db"), true, null, null,
				new DefaultSecurityManager(new ShiroDbRealm())));
		String out;
		try {
			out = BeetlRenderFactory.groupTemplate.getTemplate("${shiro.hasRole('ROLE_ADMIN')},${shiro.hasRole('ROLE_SYS')},"
					+ "${shiro.hasAnyRoles('X, ROLE_ADMIN')},${shiro.hasPermission('sys:user')},"
					+ "${shiro.lacksPermission('sys:resource')},${shiro.isUsername('admin')},${shiro.principal()}"
					+ "|${QR('hello QR')}|${Code128('AB-1234')}", new StringTemplateResourceLoader()).render();
		} finally {
			ThreadContext.unbindSubject();
		}
		String[] parts = out.split("\\|");
		assertEquals("true,false,true,true,true,true,admin", parts[0]);
		assertEquals("hello QR", new QRCodeReader().decode(bitmap(parts[1])).getText());
		assertEquals("AB-1234", new Code128Reader().decode(bitmap(parts[2])).getText());
	}

	private static BinaryBitmap bitmap(String dataUri) throws Exception {
		assertTrue(dataUri.startsWith("data:image/png;base64,"));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(dataUri.substring(22))));
		return new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)));
	}

	@Test
	public void deviceTypeByUserAgentPicksPhoneVariantElseFallsBackToPc() throws Exception {
		assertEquals(".phone", device("Mozilla/5.0 (Linux; Android 9; Pixel 3) Mobile Safari/537.36"));
		assertEquals(".tablet", device("Mozilla/5.0 (Linux; Android 9; SM-T820) Safari/537.36"));
		assertEquals(".phone", device("Mozilla/5.0 (iPhone; CPU iPhone OS 12_0 like Mac OS X)"));
		assertEquals(".tablet", device("Mozilla/5.0 (iPad; CPU OS 12_0 like Mac OS X)"));
		assertEquals("", device("Mozilla/5.0 (Windows NT 10.0; Win64; x64)"));
		assertEquals("", device(null));
		assertEquals("phone", render(true, "iPhone"));
		// 没有index.tablet.html：退回index.html
		assertEquals("pc", render(true, "iPad"));
		assertEquals("pc", render(false, "iPhone"));
	}

	private static String device(String userAgent) {
		return VariantsKit.getDeviceType(stub(HttpServletRequest.class, new HashMap<>(), "getHeader", userAgent));
	}

	private static String render(boolean supportVariants, String userAgent) {
		StringWriter out = new StringWriter();
		Render r = new BeetlJFinalRenderFactory(new ClasspathResourceLoader("com/calleto/web/variants"),
				supportVariants).getRender("/index.html");
		r.setContext(stub(HttpServletRequest.class, new HashMap<>(), "getHeader", userAgent, "getContextPath", ""),
				stub(HttpServletResponse.class, null, "getWriter", new PrintWriter(out)));
		r.render();
		return out.toString();
	}
}
