/*
 * JFinal Render that serves a Beetl template as HTML and can swap in a device-specific variant of
 * the view. When variants are on, the device type is taken from the request attribute set by
 * VariantsInterceptor, or detected and stored there. It then tries a phone template, then a tablet
 * template, before falling back to the plain view. Variant existence checks go to the resource
 * loader on every call when autoCheck is true. Otherwise the results are cached in a map shared by
 * all instances.
 */
package com.calleto.web.core.beetl;

import com.jfinal.kit.StrKit;
import com.jfinal.render.Render;
import com.jfinal.render.RenderException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.beetl.core.GroupTemplate;
import org.beetl.core.exception.BeetlException;
import org.beetl.ext.web.WebRender;

public class BeetlJFinalRender extends Render
{
	private transient GroupTemplate gt = null;
	
	private final boolean supportVariants;
	
	private final boolean autoCheck;
	
	private final String viewExtension;

	/**
	 * The encoding comes from Render's configured encoding and is fixed once, when the class
	 * loads.
	 */
	private static final transient String ENCODING = getEncoding();

	private static final transient String CONTENT_TYPE = new StringBuilder("text/html; charset=").append(ENCODING).toString();
	
	/**
	 * The map is keyed by the full variant view path and holds whether that template exists;
	 * entries are never removed, so a template added later stays "missing" until restart.
	 */
	private static final ConcurrentMap<String, Boolean> VIEW_MAP = new ConcurrentHashMap<String, Boolean>();
	
	
	public BeetlJFinalRender(GroupTemplate gt, String view, String viewExtension, boolean autoCheck) {
		this(gt, view, viewExtension, autoCheck, false);
	}

	public BeetlJFinalRender(GroupTemplate gt, String view, String viewExtension, boolean autoCheck, boolean supportVariants) {
		this.gt = gt;
		this.view = view;
		this.supportVariants = supportVariants;
		this.viewExtension = viewExtension;
		this.autoCheck = autoCheck;
	}
	
	/**
	 * With autoCheck the loader is asked each time, so new or removed templates are seen at once;
	 * without it, the first answer per path is kept.
	 */
	private boolean isExist(String view) {
		if(autoCheck) {
			return gt.getResourceLoader().exist(view);
		} else {
			Boolean findResult = VIEW_MAP.get(view);
			if(findResult==null) {
				findResult = gt.getResourceLoader().exist(view);
				VIEW_MAP.put(view, findResult);
			}
			return findResult;
		}
	}

	public void render() 
	{
		try {
			response.setContentType(CONTENT_TYPE);
			WebRender webRender = new WebRender(gt);
			if(!supportVariants) {
				webRender.render(view, request, response);
			}
			else {
				String newView = computeNewViewName();
				webRender.render(newView, request, response);
			}
		} catch (BeetlException e) {
			// Template errors are rethrown as JFinal's RenderException, so the framework's render
			// error handling applies.
			throw new RenderException(e);
		}
	}
	
	/**
	 * The variant is inserted before the extension: with view "user/list.html" and ".html", a
	 * phone request tries "user/list.phone.html", then "user/list.tablet.html", else returns
	 * "user/list.html". String.replace changes every occurrence of the extension in the path.
	 */
	private String computeNewViewName() {
		String variants = (String) request.getAttribute(Consts.KEY_VARIANTS);
		if(variants==null) {
			variants = VariantsKit.getDeviceType(request);
			// The detected type is stored so that later renders in the same request skip
			// detection.
			request.setAttribute(Consts.KEY_VARIANTS, variants);
		}
		if(StrKit.notBlank(variants)) {
			if(Consts.VARIANTS_DEVICE_TYPE_PHONE.equals(variants)) {
				String newView = view.replace(viewExtension, variants+viewExtension);
				if(isExist(newView)) {
					return newView;
				}
				variants = Consts.VARIANTS_DEVICE_TYPE_TABLET;
			}
			if(Consts.VARIANTS_DEVICE_TYPE_TABLET.equals(variants)) {
				String newView = view.replace(viewExtension, variants+viewExtension);
				if(isExist(newView)) {
					return newView;
				}
				variants = Consts.VARIANTS_DEVICE_TYPE_PC;
			}
		}
		return view;
	}

	
}
