/*
 * Serves the system version page behind authentication. index collects hard-coded framework
 * versions and release notes, the app version and note from app.properties, JVM and OS properties,
 * the heap limit, the online count and JVM uptime. It also sets a userType flag, then renders
 * everything through one template. getDaoModel hands the shared Version DAO to the CRUD base
 * class.
 */
package com.calleto.web.sys.version;

import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.kit.DateKit;
import com.calleto.web.core.controller.BaseCrudController;
import com.calleto.web.core.onlinecounter.OnlineCounter;
import com.calleto.web.core.shiro.ShiroUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.apache.shiro.authz.annotation.RequiresAuthentication;

@RequiresAuthentication
@MappingTo("/sys/version")
public class VersionController extends BaseCrudController<Version> {
	/**
	 * Bytes per megabyte. Integer division truncates, so 2147483648 / M gives "2048M".
	 */
	private static final long M = 1024 * 1024;
	/**
	 * Loaded once, when the class initializes.
	 */
	private static final Prop APP = PropKit.use("app.properties");
	
	@Override
	protected Version getDaoModel() {
		return Version.DAO;
	}
	
	@Override
	public void index(){
		setAttr("JFINAL_VERSION", "2.2-java8-v6");
		setAttr("JFINAL_RELEASE_NOTE", "Shiro增加自定义后缀");
		setAttr("CORE_VERSION", "8.7.1");
		setAttr("CORE_RELEASE_NOTE", "主键支持Long，Integer和String三种");
		setAttr("WEB_VERSION", "9.11.3");
		setAttr("WEB_RELEASE_NOTE", "去掉操作日志导出功能，修正用户锁定状态显示问题");
		// Either key may be missing from app.properties, in which case the second argument is
		// shown instead.
		setAttr("APP_VERSION", APP.get("app.version", "2.0.0"));
		setAttr("APP_RELEASE_NOTE", APP.get("app.releaseNote", "框架更新"));
		final Runtime runtime = Runtime.getRuntime();
        setAttr("javaVersion", System.getProperty("java.version"));
        setAttr("javaHome", System.getProperty("java.home"));
        setAttr("osName", System.getProperty("os.name"));
        setAttr("osVersion", System.getProperty("os.version"));
        setAttr("osArch", System.getProperty("os.arch"));
        setAttr("availableProcessors", runtime.availableProcessors());
        setAttr("maxMemory", runtime.maxMemory() / M + "M");
        setAttr("onlineCounter", OnlineCounter.getOnline());
        
		RuntimeMXBean rb = ManagementFactory.getRuntimeMXBean();
		// Milliseconds since the JVM started; DateKit turns this into display text.
		long uptime = rb.getUptime();
		setAttr("uptime", DateKit.getUptime(uptime));
		
		// Stays "others" unless the current subject holds ROLE_SYS.
		String userType = "others";
		if(ShiroUtil.hasRole("ROLE_SYS")){
			userType = "sys";
		}
		setAttr("userType", userType);
		render("/com/calleto/web/sys/version/tpl/index.btl");
	}

}
