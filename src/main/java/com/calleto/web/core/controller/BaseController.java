/*
 * Base for the app's JFinal controllers. Every JSON render goes through overrides that may first
 * add a wildcard CORS header. The Ajax helpers build result objects and pass them to the
 * overridden renderJson, so they get the header too. It also offers file downloads under a chosen
 * name, access to the current Shiro principal and session user, and operation logging.
 */
package com.calleto.web.core.controller;

import com.jfinal.core.Controller;
import com.jfinal.render.FileRender;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.optlog.OptlogType;
import com.calleto.web.core.AppSettings;
import com.calleto.web.core.shiro.ShiroUtil;
import com.calleto.web.sys.optlog.Optlog;
import com.calleto.web.sys.user.User;

import java.io.File;

import javax.annotation.CheckForNull;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class BaseController extends Controller
{
	/**
	 * Read once per controller instance from app settings.
	 */
	private boolean acaoEnable = AppSettings.me().isAcaoEnable();
	
	private void setAcaoHeader() {
		if(acaoEnable)
		{
			// It must be set before the body is rendered, which is why each renderJson override
			// calls this first.
			getResponse().setHeader("Access-Control-Allow-Origin", "*");
		}
	}
	
	@Override
	public void renderJson(String key, Object value) {
		setAcaoHeader();
		super.renderJson(key, value);
	}
	
	@Override
	public void renderJson() {
		setAcaoHeader();
		super.renderJson();
	}
	
	@Override
	public void renderJson(String[] attrs) {
		setAcaoHeader();
		super.renderJson(attrs);
	}
	
	@Override
	public void renderJson(String jsonText) {
		setAcaoHeader();
		super.renderJson(jsonText);
	}
	
	@Override
	public void renderJson(Object object) {
		setAcaoHeader();
		super.renderJson(object);
	}

	/**
	 * 以附件方式下载文件，下载名为downloadName
	 */
	public void renderFile(File file, final String downloadName) {
		// The anonymous subclass swaps in downloadName whenever FileRender encodes the file name,
		// so the client saves it under that name, not the file's own.
		render(new FileRender(file) {
			@Override
			protected String encodeFileName(String fileName) {
				return super.encodeFileName(downloadName);
			}
		});
	}

	protected void renderAjaxFail(String errorMsg)
	{
		renderJson(Ajax.fail(errorMsg));
	}
	
	protected void renderAjaxUnauthorized()
	{
		renderJson(Ajax.unauthorized());
	}
	
	protected void renderAjaxFail(int code, String errorMsg)
	{
		renderJson(Ajax.fail(code, errorMsg));
	}
	
	protected void renderAjaxNotFound()
	{
		renderJson(Ajax.notFound());
	}
	
	protected void renderAjaxOk()
	{
		renderJson(Ajax.ok());
	}
	
	protected void renderAjaxOk(Object data)
	{
		renderJson(Ajax.ok(data));
	}

	protected void renderAjaxOk(Object data, String okMsg)
	{
		renderJson(Ajax.ok(data, okMsg));
	}
	
	@CheckForNull
	protected SimpleUser getSimpleUser()
	{
		Subject subject = SecurityUtils.getSubject();
		// Shiro returns a null principal when no one is logged in, hence CheckForNull.
		return (SimpleUser) subject.getPrincipal();
	}
	
	@CheckForNull
	protected SimpleUser getOptUser()
	{
		Subject subject = SecurityUtils.getSubject();
		return (SimpleUser) subject.getPrincipal();
	}
	
	@CheckForNull
	public User getUser()
	{
		// Reads whatever was stored in the session under "userDetail"; it is null if nothing was
		// stored.
		return (User) getSessionAttr("userDetail");
	}
	
	protected void addOptlog(OptlogType type, String log) 
	{
		// Actions by ROLE_SYS users are never logged.
		if(ShiroUtil.hasRole("ROLE_SYS"))
		{
			return;
		}
		Optlog optlog = new Optlog();
		optlog.set("type", type.name()).set("log", log);
		SimpleUser user = getSimpleUser();
		// The record is saved only when a user is logged in; otherwise the log is dropped
		// silently.
		if(user!=null)
		{
			optlog.set("operator", user.getUsername());
			optlog.save();
		}
	}
}
