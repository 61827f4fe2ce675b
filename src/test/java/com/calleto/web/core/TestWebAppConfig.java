package com.calleto.web.core;

import com.jfinal.config.Plugins;
import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.jfinal.plugin.IPlugin;
import com.calleto.core.kit.ResourceKit;
import com.calleto.core.mail.MailPlugin;
import com.calleto.core.mapdb.MapdbPlugin;
import com.calleto.core.timeoutmanager.TimeoutManager;
import com.calleto.web.core.urlrewriter.UrlRewriterPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 测试用配置：与WebAppConfig.configPlugin相同的步骤、顺序和设置，只是不经过许可证校验（LicenseManager总是拒绝）。
 * 私有步骤方法通过反射调用WebAppConfig自身的实现。
 */
public class TestWebAppConfig extends WebAppConfig {

	private Object field(String name) throws Exception {
		Field f = WebAppConfig.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(this);
	}

	private void step(String name, Plugins me, Object... more) throws Exception {
		for (Method m : WebAppConfig.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				Object[] args = new Object[more.length + 1];
				args[0] = me;
				System.arraycopy(more, 0, args, 1, more.length);
				m.invoke(this, args);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean mailJarsPresent() {
		try {
			Class.forName("javax.mail.Address");
			Class.forName("org.apache.commons.mail.SimpleEmail");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Override
	public void configPlugin(Plugins me) {
		try {
			Prop app = (Prop) field("app");
			if (app.getBoolean("mapdb.enable", false)) {
				MapdbPlugin mp = new MapdbPlugin();
				mp.start();
				me.add(mp);
			}
			step("configEhCachePlugin", me);
			// LicenseManager.licenseCheck() 之后的步骤
			if (!ResourceKit.resourceExists("classpath:database.properties")) {
				throw new RuntimeException("database.properties");
			}
			step("configMultiDbPlugin", me, PropKit.use("database.properties"));
			step("configShiroPlugin", me);
			if (app.getBoolean("zbus.enable", false)) {
				step("configZbusPlugin", me);
			}
			if (app.getBoolean("timeoutManager.enable", false)) {
				me.add(new TimeoutManager(app.getInt("timeoutManager.poolSize", 8)));
			}
			if (app.getBoolean("mail.enable", false) && mailJarsPresent()) {
				MailPlugin mail = new MailPlugin();
				mail.setCharset(app.get("mail.charset", "utf-8"));
				mail.setFromAddress(app.get("mail.from.address"));
				mail.setFromName(app.get("mail.from.name"));
				mail.setHostname(app.get("mail.smtp.hostname"));
				mail.setPassword(app.get("mail.smtp.password"));
				mail.setUsername(app.get("mail.smtp.username"));
				me.add(mail);
			}
			if (app.getBoolean("urlRewriter.enable", false)) {
				me.add((IPlugin) new UrlRewriterPlugin((String) field("scanRootPackage")));
			}
			step("autoScanAnnotationPlugins", me);
			step("configSchedulerPlugin", me);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
