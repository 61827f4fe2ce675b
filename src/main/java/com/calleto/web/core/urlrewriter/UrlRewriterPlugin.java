/*
 * On start, scans the classpath for types annotated with Rewriter and creates each one through its
 * no-argument constructor. It sorts them by the annotation's numeric order and appends them to the
 * singleton UrlRewriterManager, whose composite then applies them lowest order first.
 * UrlRewriterItem pairs each instance with its parsed name and order, for that sort and for the
 * log line. stop does nothing, so the rewriters stay registered.
 */
package com.calleto.web.core.urlrewriter;

import com.jfinal.log.Log;
import com.jfinal.plugin.IPlugin;
import com.calleto.core.exception.AppException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.Scanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

public class UrlRewriterPlugin implements IPlugin{
	
	/**
	 * 用于在路由插件中使用的Url重写器元数据
	 *
	 */
	public static class UrlRewriterItem implements Comparable<UrlRewriterItem> {
		private final String name;
		/**
		 * Parsed from the annotation's string order with Integer.parseInt; a non-numeric value
		 * throws, and start turns that into a RuntimeException.
		 */
		private final int order;
		private final UrlRewriter urlRewriter;
		
		public UrlRewriterItem(Rewriter rewriter,UrlRewriter urlRewriter) {
			this.name = rewriter.name();
			this.order = Integer.parseInt(rewriter.order());
			this.urlRewriter = urlRewriter;
		}
		
		public final String getName() {
			return name;
		}

		public final int getOrder() {
			return order;
		}

		public final UrlRewriter getUrlRewriter() {
			return urlRewriter;
		}

		/**
		 * Ascending by order, so items with orders 2 and 1 sort as 1, 2. Equal orders compare as
		 * 0, and because Collections.sort is stable those items keep the order the scanned set
		 * yielded.
		 */
		@Override
		public int compareTo(UrlRewriterItem o) {
			if (this.getOrder() > o.getOrder()) {
				return 1;
			} else if (this.getOrder() < o.getOrder()) {
				return -1;
			}
			return 0;
		}
	}
	
	private static Log LOG = Log.getLog("wb");
	private static final String DEFAULT_ROOT_PACKAGE = "com.calleto"; 
	/**
	 * Comma-separated package list; it must be non-null because start splits it.
	 */
	private String scanRootPackage = null;
	
	public UrlRewriterPlugin(String scanRootPackage){
		this.scanRootPackage = scanRootPackage;
	}
	
	@Override
	public boolean start() {		
			
		// Scans the fixed root package, the locations that hold Rewriter and UrlRewriter, and
		// every listed package, using the subtype and type-annotation scanners.
		Reflections reflections = new Reflections(new ConfigurationBuilder()
				.addUrls(ClasspathHelper.forPackage(DEFAULT_ROOT_PACKAGE, new ClassLoader[0])) //自动加载框架中标注的Url重写器，是强行指定的
				//以下可加载框架自带的类或者自定义类
				//如果是本项目下运行，可以自动找到类路径，以下代码可以不写
				//但是如果是打成jar包运行，就需要加上下面这一行
				.addUrls(new URL[]{ClasspathHelper.forClass(Rewriter.class, new ClassLoader[0])})
				.addUrls(new URL[]{ClasspathHelper.forClass(UrlRewriter.class, new ClassLoader[0])})					
				.forPackages(scanRootPackage.split(","))
				.setScanners(new Scanner[]{new SubTypesScanner(), new TypeAnnotationsScanner()}).useParallelExecutor());


		//扫描注解带有@Rewriter的类，那些类就是我们所要的，而且要继续UrlRewriter接口
		Set<Class<?>> urlRewriterClasses = reflections.getTypesAnnotatedWith(Rewriter.class);

		int rewriterCount = 0;

		List<UrlRewriterItem> uriList = new ArrayList<>();
		for (final Class<?> rewriterClass : urlRewriterClasses) {

			try {
				
				// A class that carries Rewriter but does not implement UrlRewriter aborts startup
				// instead of being skipped.
				if (! UrlRewriter.class.isAssignableFrom(rewriterClass)){
					throw new AppException(rewriterClass.getName() + " 必须实现UrlRewriter接口");
				}
				
				final Rewriter rewriter = rewriterClass.getAnnotation(Rewriter.class);
				// Needs an accessible no-argument constructor. A failure here, like the check
				// above, is caught by the surrounding catch, rethrown as RuntimeException, and
				// ends start.
				final UrlRewriter urlRewriter = (UrlRewriter) rewriterClass.newInstance();
				
				uriList.add(new UrlRewriterItem(rewriter,urlRewriter));

				rewriterCount++;

			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(),e);
			}
		}

		//进行优先级排序。优先级数字越大，加到页面的顺序越往后
		Collections.sort(uriList);
		// Adding in sorted order is what makes lower order values run first in the composite; each
		// call to start appends to the shared manager again.
		for (UrlRewriterItem item : uriList){
			UrlRewriterManager.me().add(item.getUrlRewriter());
			LOG.info("通过注解自动加载Url重写器(name=" + item.getName() + ",order=" + item.getOrder() + " )" );
		}
		

		
		// rewriterCount equals the number of items added above.
		LOG.info("UrlRewriter插件启动成功，成功加载【" + rewriterCount + "】个Url重写器");
		return true;
	}


	@Override
	public boolean stop() {
		return true;
	}


}
