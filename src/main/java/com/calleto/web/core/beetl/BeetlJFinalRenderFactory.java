/*
 * Builds the single Beetl GroupTemplate that JFinal uses for all views and hands out a new
 * BeetlJFinalRender per view. Each render shares that template, the ".html" extension, the variant
 * flag and the autoCheck setting. autoCheck is read once from the Beetl configuration's resource
 * map. Templates come either from a supplied ResourceLoader or from a folder under the web root.
 */
package com.calleto.web.core.beetl;

import com.jfinal.render.IMainRenderFactory;
import com.jfinal.render.Render;
import com.calleto.core.exception.InitSystemException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.ResourceLoader;
import org.beetl.core.misc.BeetlUtil;
import org.beetl.core.resource.WebAppResourceLoader;

public class BeetlJFinalRenderFactory implements IMainRenderFactory
{
	/**
	 * Static, so every factory and render built from it uses the same extension when building
	 * variant file names.
	 */
	private static String viewExtension = ".html";
	
	private GroupTemplate groupTemplate = null;
	
	private final boolean supportVariants;
	
	/**
	 * The value is taken from the "autoCheck" resource setting; a missing key parses as false,
	 * which turns on the existence cache in BeetlJFinalRender.
	 */
	private boolean autoCheck = false;
	
	private final ResourceLoader resourceLoader;
	
	
	public BeetlJFinalRenderFactory(ResourceLoader resourceLoader) {
		this(resourceLoader, false);
	}

	public BeetlJFinalRenderFactory(ResourceLoader resourceLoader, boolean supportVariants) 
	{
		this.supportVariants = supportVariants;
		if(groupTemplate!=null) {
			groupTemplate.close();
		}
		this.resourceLoader = resourceLoader;
		try {
			Configuration cfg = Configuration.defaultConfiguration();
			groupTemplate = new GroupTemplate(resourceLoader, cfg);
			Map<String,String> resourceMap = groupTemplate.getConf().getResourceMap();
			autoCheck = Boolean.parseBoolean(resourceMap.get("autoCheck"));
		} catch (IOException e) {
			// Configuration load failures stop startup as InitSystemException, rather than leaving
			// the factory without a template.
			throw new InitSystemException("加载GroupTemplate失败", e);
		}
	}
	public BeetlJFinalRenderFactory(String templatesPath, boolean supportVariants) 
	{
		this.supportVariants = supportVariants;
		if(groupTemplate!=null) {
			groupTemplate.close();
		}
		try {
			Configuration cfg = Configuration.defaultConfiguration();
			// With the default constructor templatesPath is "", so templates load from the web
			// root itself, plus a trailing separator.
			String rootPath = BeetlUtil.getWebRoot() + File.separator + templatesPath;
			resourceLoader = new WebAppResourceLoader(rootPath);
			groupTemplate = new GroupTemplate(resourceLoader, cfg);
			Map<String,String> resourceMap = groupTemplate.getConf().getResourceMap();
			autoCheck = Boolean.parseBoolean(resourceMap.get("autoCheck"));
		} catch (IOException e) {
			throw new InitSystemException("加载GroupTemplate失败", e);
		}
	}
	
	public BeetlJFinalRenderFactory()
	{	
		this("", false);
	}

	public Render getRender(String view)
	{
		// A fresh Render is made per request view, while the GroupTemplate and its resource loader
		// are shared by all of them.
		return new BeetlJFinalRender(groupTemplate, view, viewExtension, autoCheck, supportVariants);
	}

	public String getViewExtension() {
		return viewExtension;
	}

	public final GroupTemplate getGroupTemplate()
	{
		return groupTemplate;
	}

}
