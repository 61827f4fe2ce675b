package com.calleto.web.core;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用启动器：以项目自身的WebRoot/WEB-INF/web.xml启动Jetty，仅把JFinalFilter的configClass
 * 指向TestWebAppConfig（src/test/resources/override-web.xml），从许可证校验之后开始。
 * 用法：TestWebAppLauncher [端口]
 */
public class TestWebAppLauncher {

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		WebAppContext context = new WebAppContext("WebRoot", "/");
		context.setOverrideDescriptor(TestWebAppLauncher.class.getResource("/override-web.xml").toString());
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).join();
	}
}
