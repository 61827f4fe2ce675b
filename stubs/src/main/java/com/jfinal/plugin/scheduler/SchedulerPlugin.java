/* Stand-in for the maker's JFinal fork (2.2-java8-v6): cron4j scheduler plugin for the jobs of a config file
 * (<name>.cron, <name>.class, <name>.enable) and the Runnables annotated @Cron in the scanned packages. */
package com.jfinal.plugin.scheduler;

import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

import com.jfinal.kit.Prop;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.IPlugin;

import it.sauronsoftware.cron4j.Scheduler;

public class SchedulerPlugin implements IPlugin {

	private static final Log LOG = Log.getLog(SchedulerPlugin.class);

	private final int poolSize;
	private final String scanPackages;
	private final String configFile;

	private Scheduler scheduler;
	private ScheduledThreadPoolExecutor pool;

	private SchedulerPlugin(Builder builder) {
		this.poolSize = builder.poolSize;
		this.scanPackages = builder.scanPackages;
		this.configFile = builder.configFile;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public boolean start() {
		pool = new ScheduledThreadPoolExecutor(poolSize);
		scheduler = new Scheduler();
		scheduler.setDaemon(true);
		loadConfigFileJobs();
		loadAnnotationJobs();
		scheduler.start();
		return true;
	}

	@Override
	public boolean stop() {
		if (scheduler != null && scheduler.isStarted()) {
			scheduler.stop();
		}
		if (pool != null) {
			pool.shutdown();
		}
		return true;
	}

	private void loadConfigFileJobs() {
		if (StrKit.isBlank(configFile) || Thread.currentThread().getContextClassLoader().getResource(configFile) == null) {
			LOG.info("未找到定时任务配置文件" + configFile + "，跳过配置文件中的任务");
			return;
		}
		Prop prop = new Prop(configFile);
		for (Object key : prop.getProperties().keySet()) {
			String k = key.toString();
			if (!k.endsWith(".cron")) {
				continue;
			}
			String name = k.substring(0, k.length() - ".cron".length());
			if (!prop.getBoolean(name + ".enable", Boolean.TRUE)) {
				continue;
			}
			String className = prop.get(name + ".class");
			try {
				schedule(name, prop.get(k), (Runnable) Class.forName(className).newInstance());
			} catch (Exception e) {
				throw new RuntimeException("定时任务" + name + "(" + className + ")加载失败", e);
			}
		}
	}

	private void loadAnnotationJobs() {
		if (StrKit.isBlank(scanPackages)) {
			return;
		}
		String[] packages = scanPackages.trim().split("\\s*,\\s*");
		ConfigurationBuilder config = new ConfigurationBuilder().filterInputsBy(new FilterBuilder().includePackage(packages))
				.setScanners(new SubTypesScanner(), new TypeAnnotationsScanner());
		for (String p : packages) {
			config.addUrls(ClasspathHelper.forPackage(p));
		}
		Set<Class<?>> classes = new Reflections(config).getTypesAnnotatedWith(Cron.class);
		for (Class<?> c : classes) {
			if (!Runnable.class.isAssignableFrom(c)) {
				throw new RuntimeException(c.getName() + " 必须实现Runnable接口");
			}
			try {
				schedule(c.getName(), c.getAnnotation(Cron.class).value(), (Runnable) c.newInstance());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("定时任务" + c.getName() + "加载失败", e);
			}
		}
	}

	private void schedule(String name, String cron, final Runnable job) {
		scheduler.schedule(cron, new Runnable() {
			@Override
			public void run() {
				pool.execute(job);
			}
		});
		LOG.info("添加定时任务(name = " + name + ", cron = " + cron + ", class = " + job.getClass().getName() + ")");
	}

	public static class Builder {

		private int poolSize = 1;
		private String scanPackages;
		private String configFile;

		public Builder scheduledThreadPoolSize(int poolSize) {
			this.poolSize = poolSize;
			return this;
		}

		public Builder enableAnnotationScan(String scanPackages) {
			this.scanPackages = scanPackages;
			return this;
		}

		public Builder enableConfigFile(String configFile) {
			this.configFile = configFile;
			return this;
		}

		public SchedulerPlugin build() {
			return new SchedulerPlugin(this);
		}
	}
}
