/*
 * Starts the embedded JFinal web server with settings merged from app.properties and command-line
 * flags. A constructor resolves dev or production mode, preferring a -runMode flag over
 * app.runMode (default auto), and publishes the result as the app.devMode system property. run
 * then resolves the port, context path and reload interval the same way, flag first and property
 * second. It logs product, configuration and environment details, registers a shutdown hook that
 * stops JFinal, and starts JFinal on the WebRoot directory. The no-arg constructor leaves
 * argsConfig null, so every flag check falls back to the properties file.
 */
package com.calleto.web.core;

import com.beust.jcommander.JCommander;
import com.jfinal.core.JFinal;
import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;
import com.jfinal.log.Log;
import com.calleto.core.kit.DevKit;

import java.util.List;

public class WebAppLauncher {
	private static final String KEY_RUN_MODE = "app.runMode";
	private static final Log LOG = Log.getLog("wb");
	/**
	 * Bytes per mebibyte (1024 * 1024), used to report the maximum heap in megabytes.
	 */
	private static final long M = 1048576L;
	private final Prop app = PropKit.use("app.properties");
	private final boolean devMode;
	private final WebArgsConfig argsConfig;

	public WebAppLauncher() {
		this.argsConfig = null;
		final String appRunMode = app.get(KEY_RUN_MODE, "auto");
		this.devMode = DevKit.checkIsDevMode(appRunMode);

		System.setProperty("app.devMode", String.valueOf(devMode));
	}

	public WebAppLauncher(String[] args) {
		//初始化ARGS
		this.argsConfig = new WebArgsConfig();
		// Constructing JCommander fills the annotated fields of argsConfig from args as a side
		// effect; the JCommander instance itself is discarded.
		new JCommander(argsConfig, args);  // parse

		if (argsConfig.getRunMode() != null) {
			this.devMode = DevKit.checkIsDevMode(argsConfig.getRunMode());
		} else {
			final String appRunMode = app.get(KEY_RUN_MODE, "auto");
			this.devMode = DevKit.checkIsDevMode(appRunMode);
		}
		System.setProperty("app.devMode", String.valueOf(devMode));
	}

	/**
	 * When -help is given, this prints usage built from a fresh WebArgsConfig and returns without
	 * starting the server.
	 */
	public void run() {
		if (argsConfig != null && argsConfig.isHelp()) {
			new JCommander(new WebArgsConfig()).usage();
			return;
		}
		//计算最终的运行端口
		int port = app.getInt("app.port", 80);
		if (argsConfig != null && argsConfig.getPort() != null) {
			port = argsConfig.getPort();
		}

		//计算最终的上下文路径
		String context = app.get("app.context", "/");
		if (argsConfig != null && argsConfig.getContext() != null) {
			context = argsConfig.getContext();
		}

		//计算最终运行模式和扫描间隔
		int scanIntervalSeconds = app.getInt("app.scanIntervalSeconds", 10);
		// Any explicit -runMode flag turns change scanning off, even when the flag selects dev
		// mode.
		if (argsConfig != null && argsConfig.getRunMode() != null) {
			scanIntervalSeconds = 0;//如果args命令行修改runMode,则每次启动不自动扫描变化
		}

		LOG.info(".");
		LOG.info("作者：示例作者");
		LOG.info(".");
		LOG.info("*****产品信息*****");
		LOG.info("JFinal版本:2.2-java8-v6");
		LOG.info("JFinal发布日期:2016-07-10");
		LOG.info("JFinal改进功能:Shiro增加自定义后缀");
		LOG.info("Core框架版本:8.7.1");
		LOG.info("Core框架发布日期:2016-07-13");
		LOG.info("Core框架改进功能:主键支持Long，Integer和String三种");
		LOG.info("Web框架版本:" + WebFrameworkVersion.VERSION);
		LOG.info("Web框架发布日期:" + WebFrameworkVersion.RELEASE_AT);
		LOG.info("Web框架改进功能:" + WebFrameworkVersion.RELEASE_NOTE);
		LOG.info("App应用版本:" + app.get("app.version", "2.0.0"));
		LOG.info("App应用发布日期:" + app.get("app.releaseAt", "2016-07-29"));
		LOG.info("App应用改进功能:" + app.get("app.releaseNote", "框架更新"));
		LOG.info(".");
		LOG.info("*****配置信息*****");
		LOG.info("runMode:" + app.get("app.runMode"));
		if (devMode) {
			LOG.info("运行模式:开发模式，显示请求参数，显示执行的SQL");
		} else {
			LOG.info("运行模式:生产模式");
		}
		LOG.info("运行端口：" + port);
		List<String> ips = DevKit.getAllIps();
		String portStr = "";
		if (port != 80) {
			portStr += ":" + port;
		}
		for (String ip : ips) {
			LOG.info("访问地址：http://" + ip + portStr + context);
		}
		LOG.info(".");
		LOG.info("*****环境信息*****");
		LOG.info("os.name         = " + System.getProperty("os.name"));
		LOG.info("os.version      = " + System.getProperty("os.version"));
		LOG.info("os.arch         = " + System.getProperty("os.arch"));
		LOG.info("file.separator  = " + System.getProperty("file.separator"));
		LOG.info("java.version    = " + System.getProperty("java.version"));
		LOG.info("java.vm.version = " + System.getProperty("java.vm.version"));
		LOG.info("java.home       = " + System.getProperty("java.home"));
		LOG.info("java.class.path = " + System.getProperty("java.class.path"));
		LOG.info("user.name = " + System.getProperty("user.name"));
		Runtime runtime = Runtime.getRuntime();
		LOG.info("处理器个数　　= " + runtime.availableProcessors());
		LOG.info("最大可分配内存 = " + (runtime.maxMemory() / M) + "M");
		LOG.info(".");
		LOG.info("开始加载插件并启动JFinal");
		// The hook stops JFinal when the JVM shuts down, for example on Ctrl+C.
		runtime.addShutdownHook(new Thread() {
			@Override
			public void run() {
				JFinal.stop();
			}
		});

		// Only dev mode passes the scan interval; production passes 0, so reloading stays off.
		if (devMode) {
			LOG.info("每隔" + scanIntervalSeconds + "秒，系统自动扫描变更，若变更则自动重启应用。");
			JFinal.start("WebRoot", port, context, scanIntervalSeconds);
		} else {
			JFinal.start("WebRoot", port, context, 0);
		}
	}

	public static void main(String[] args) {
		new WebAppLauncher(args).run();
	}

}
