/*
 * Checks which plugins WebAppConfig registers, based on app.properties and database.properties.
 * The latches and the flag are set from inside the running application when its scheduler runs
 * FileJob and CronJob and when it starts the @Plugin class, and the tests then read them.
 * Reflection helpers reach private state: field reads a declared field, appPlugin finds a plugin
 * in JFinal's live plugin list, and withSettings swaps a config's app Prop for a fresh copy with
 * chosen keys set to "true". The last two tests call configPlugin or configMultiDbPlugin on a new
 * Plugins object and inspect or start what was added.
 */
package com.calleto.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calleto.core.annotation.Plugin;
import com.calleto.core.exception.InitSystemException;
import com.calleto.core.mapdb.MapdbPlugin;
import com.calleto.core.timeoutmanager.TimeoutManager;
import com.calleto.web.core.TestWebAppConfig;
import com.calleto.web.core.WebAppConfig;
import com.jfinal.config.Plugins;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.Prop;
import com.jfinal.plugin.IPlugin;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.hikaricp.HikaricpPlugin;
import com.jfinal.plugin.scheduler.Cron;
import com.jfinal.plugin.scheduler.SchedulerPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import it.sauronsoftware.cron4j.TaskCollector;
import it.sauronsoftware.cron4j.TaskTable;

/** 按设置加入的插件：定时任务（job.properties、@Cron）、@Plugin、MapDB、TimeoutManager、HikariCP和多数据源 */
public class PluginsTest extends WebTestBase {

	/**
	 * Each latch has a count of one, so a single run of its job releases the await in the test.
	 */
	static final CountDownLatch FILE_JOB_RAN = new CountDownLatch(1);
	static final CountDownLatch CRON_JOB_RAN = new CountDownLatch(1);
	/**
	 * The flag is volatile so that a write made by the application's startup is visible to the
	 * test thread.
	 */
	static volatile boolean pluginStarted;

	/** src/test/resources/job.properties中的任务 */
	public static class FileJob implements Runnable {
		public void run() {
			FILE_JOB_RAN.countDown();
		}
	}

	/**
	 * A schedule of every 30 minutes; the test executes the registered task directly instead of
	 * waiting for it.
	 */
	@Cron("*/30 * * * *")
	public static class CronJob implements Runnable {
		public void run() {
			CRON_JOB_RAN.countDown();
		}
	}

	@Plugin("pluginsTest")
	public static class StartedPlugin implements IPlugin {
		/**
		 * Reports a successful start after recording that the application started this annotated
		 * plugin.
		 */
		public boolean start() {
			pluginStarted = true;
			return true;
		}

		public boolean stop() {
			return true;
		}
	}

	/**
	 * An empty model that the multi-source test maps to sys_user on the second configuration.
	 */
	public static class HkUser extends Model<HkUser> {
	}

	/**
	 * getDeclaredField only sees fields declared on the object's exact runtime class, not
	 * inherited ones, and throws NoSuchFieldException otherwise.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** 运行中程序的插件 */
	private static <T> T appPlugin(Class<T> type) throws Exception {
		// getPlugins is a static, non-public method on JFinal's Config, so it is made accessible
		// and invoked with a null target.
		Method m = Class.forName("com.jfinal.core.Config").getDeclaredMethod("getPlugins");
		m.setAccessible(true);
		for (IPlugin p : ((Plugins) m.invoke(null)).getPluginList()) {
			if (type.isInstance(p)) {
				return type.cast(p);
			}
		}
		// No match returns null, which the MapDB and TimeoutManager test treats as "not
		// registered".
		return null;
	}

	private static <C extends WebAppConfig> C withSettings(C cfg, String... enabled) throws Exception {
		// A new Prop holds its own Properties, so setting keys on it does not touch the running
		// application's settings.
		Prop app = new Prop("app.properties");
		for (String k : enabled) {
			app.getProperties().setProperty(k, "true");
		}
		// The field is declared on WebAppConfig itself, so the lookup also works for subclasses
		// such as TestWebAppConfig.
		Field f = WebAppConfig.class.getDeclaredField("app");
		f.setAccessible(true);
		f.set(cfg, app);
		return cfg;
	}

	@Test
	public void fileAndCronJobsScheduledAndAnnotatedPluginStarted() throws Exception {
		assertTrue(pluginStarted);
		// Reaches the cron4j Scheduler inside the application's SchedulerPlugin, then its
		// in-memory TaskTable holding the jobs from job.properties and @Cron.
		Object scheduler = field(appPlugin(SchedulerPlugin.class), "scheduler");
		TaskTable tasks = ((TaskCollector) field(scheduler, "memoryTaskCollector")).getTasks();
		// 不等整分钟：直接执行调度器里登记的任务
		for (int i = 0; i < tasks.size(); i++) {
			// Runs each registered task on this thread with a null execution context.
			tasks.getTask(i).execute(null);
		}
		// Each latch waits at most five seconds, so a job that never runs fails the test instead
		// of blocking it.
		assertTrue(FILE_JOB_RAN.await(5, TimeUnit.SECONDS));
		assertTrue(CRON_JOB_RAN.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void mapdbAndTimeoutManagerOnlyWhenEnabled() throws Exception {
		// The running test application has both MapDB and TimeoutManager switched off.
		assertNull(appPlugin(MapdbPlugin.class));
		assertNull(appPlugin(TimeoutManager.class));
		// MapDB在许可证校验之前就启动
		Plugins ps = new Plugins();
		// With mapdb.enable set, configPlugin fails with InitSystemException, but the MapDB plugin
		// has already been added at index 0 and has created WEB-INF/mapdb.db.
		WebAppConfig cfg = withSettings(new WebAppConfig(), "mapdb.enable");
		assertThrows(InitSystemException.class, () -> cfg.configPlugin(ps));
		MapdbPlugin mapdb = (MapdbPlugin) ps.getPluginList().get(0);
		File dir = new File(PathKit.getWebRootPath(), "WEB-INF");
		assertTrue(new File(dir, "mapdb.db").isFile());
		mapdb.stop();
		// Deletes every file whose name starts with mapdb.db, so later runs start without a
		// database file.
		for (File f : dir.listFiles((d, n) -> n.startsWith("mapdb.db"))) {
			f.delete();
		}

		Plugins all = new Plugins();
		// TestWebAppConfig completes configPlugin, so exactly one TimeoutManager appears in the
		// full list.
		withSettings(new TestWebAppConfig(), "timeoutManager.enable").configPlugin(all);
		assertEquals(1, all.getPluginList().stream().filter(p -> p instanceof TimeoutManager).count());
	}

	@Test
	public void hikariPoolAndActiveRecordForEachListedConfig() throws Exception {
		String name = "hk" + System.nanoTime();
		Prop db = new Prop("database.properties");
		Properties p = db.getProperties();
		p.setProperty("dataSource.poolType", "hikaricp");
		// Lists two configurations, main and a new uniquely named one.
		p.setProperty("dataSource.configList", "main," + name);
		// Copies every main.* key except *.isMain under the new prefix. substring(4) keeps the
		// leading dot, so "main.dataSource.url" becomes name + ".dataSource.url".
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("main.") && !k.endsWith(".isMain")) {
				p.setProperty(name + k.substring(4), p.getProperty(k));
			}
		}
		Plugins ps = new Plugins();
		Method m = WebAppConfig.class.getDeclaredMethod("configMultiDbPlugin", Plugins.class, Prop.class);
		m.setAccessible(true);
		m.invoke(new WebAppConfig(), ps, db);
		List<IPlugin> l = ps.getPluginList();
		// Each listed configuration adds a pool plugin followed by its ActiveRecordPlugin, giving
		// pool, record, pool, record.
		assertEquals(4, l.size());
		assertTrue(l.get(0) instanceof HikaricpPlugin && l.get(2) instanceof HikaricpPlugin);
		assertEquals("main", ((ActiveRecordPlugin) l.get(1)).getConfigName());
		ActiveRecordPlugin arp = (ActiveRecordPlugin) l.get(3);
		assertEquals(name, arp.getConfigName());
		// 只启动新配置（main属于运行中的程序）
		arp.addMapping("sys_user", HkUser.class);
		// The pool must start before the ActiveRecordPlugin that uses it, and the finally block
		// stops them in reverse order. The mapping above was added before start.
		l.get(2).start();
		try {
			arp.start();
			// Reads user id 1 through the second data source, which points at the same database as
			// main.
			assertEquals("admin", new HkUser().findFirst("select * from sys_user where id = 1").getStr("username"));
		} finally {
			arp.stop();
			l.get(2).stop();
		}
	}
}
