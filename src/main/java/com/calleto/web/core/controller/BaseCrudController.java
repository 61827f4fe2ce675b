/*
 * Generic create, update and delete actions for a model type, each run in a transaction and
 * answering with an AjaxReturn as JSON. Each action binds or loads the model, checks login when
 * the model tracks its modifier, and calls a before hook that can veto it. It then persists the
 * change, optionally writes an APP operation log, and calls an after hook. Subclasses customise
 * the actions by overriding the before and after hooks.
 */
package com.calleto.web.core.controller;

import com.jfinal.aop.Before;
import com.jfinal.plugin.activerecord.tx.Tx;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.model.BaseModel;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.optlog.OptlogType;
import com.calleto.core.optlog.Optlogable;

import javax.annotation.Nonnull;

public abstract class BaseCrudController<M extends BaseModel<M>> extends BaseReadOnlyController<M>
{
	/**
	 * Defaults to on; when off, the three actions skip automatic operation logging.
	 */
	private boolean supportAutoAddOptlog = true;
	
	protected final boolean isSupportAutoAddOptlog()
	{
		return supportAutoAddOptlog;
	}

	public final void setSupportAutoAddOptlog(boolean supportAutoAddOptlog)
	{
		this.supportAutoAddOptlog = supportAutoAddOptlog;
	}

	private void autoAddAppOptlog(String action, M m)
	{
		// Only models that implement Optlogable are logged, as "action:" plus the model's own
		// summary, for example "新增:" followed by that summary.
		if(m instanceof Optlogable)
		{
			Optlogable optlogger = (Optlogable)m;
			String log = new StringBuilder(action).append(":").append(optlogger.getModelOptlogStr()).toString();
			addOptlog(OptlogType.APP, log);
		}
	}
	
	/**
	 * Returns null to mean "continue"; a failure result is returned only when the model tracks its
	 * modifier and no user is logged in.
	 */
	private AjaxReturn checkLogin(M m) 
	{
		if (m.isSupportAutoModify()) 
		{
			SimpleUser sUser = getSimpleUser();
			if(sUser!=null)
			{
				m.setOptUser(sUser);
			}
			else
			{
				return Ajax.fail("登录过期，请重新登录");
			}
		}
		return null;
	}

	@Before(Tx.class)
	public void create() 
	{
		// Request parameters are bound onto the model with no name prefix.
		M m = getModel(modelClass, "", true);
		AjaxReturn ret = null;
		if (m == null) 
		{
			ret = Ajax.fail("创建失败,未指定参数");
			renderJson(ret);
			return;
		}
		ret = checkLogin(m);
		if (ret != null) {
			renderJson(ret);
			return;
		}
		ret = beforeCreate(m);
		// A failing beforeCreate result is rendered as is, and nothing is saved.
		if(ret.isOk())
		{
			if (m.save()) 
			{
				if (supportAutoAddOptlog)
				{
					autoAddAppOptlog("新增", m);
				}
				// The Tx interceptor wraps the whole action, so an exception thrown from
				// afterCreate also rolls back the save.
				afterCreate(m);
				ret = buildAjaxReturnOnCreatedOk(m);
			} 
			else 
			{
				ret = Ajax.fail("新建失败");
			} 
		}
		renderJson(ret);
	}
	
	@Nonnull
	protected AjaxReturn beforeCreate(@Nonnull M m)
	{
		return Ajax.ok();
	}
	
	@Nonnull
	protected AjaxReturn buildAjaxReturnOnCreatedOk(@Nonnull M m)
	{
		// The new record's id is returned as the data, so the client can refer to the record just
		// created.
		return Ajax.ok().setMsg("新建成功").setData(m.getId());
	}
	
	protected void afterCreate(@Nonnull M m)
	{
	}
	
	@Before(Tx.class)
	public void update() 
	{
		M m = getModel(modelClass, "", true);
		AjaxReturn ret = null;
		// An update without an id is rejected before any hook runs.
		if (m == null || m.getId() == null) 
		{
			ret = Ajax.fail("更新失败,未指定参数");
			renderJson(ret);
			return;
		}
		ret = checkLogin(m);
		if (ret != null) {
			renderJson(ret);
			return;
		}
		ret = beforeUpdate(m);
		if(ret.isOk())
		{
			if (m.update()) 
			{
				if(supportAutoAddOptlog)
				{
					autoAddAppOptlog("更新", m);
				}
				afterUpdate(m);
				ret = Ajax.ok().setMsg("更新成功");
			} 
			else 
			{
				ret = Ajax.fail("更新失败");
			}
		}
		renderJson(ret);
	}
	
	@Nonnull
	protected AjaxReturn beforeUpdate(@Nonnull M m)
	{
		return Ajax.ok();
	}
	
	protected void afterUpdate(@Nonnull M m)
	{
	}

	@Before(Tx.class)
	public void delete() 
	{
		Long id = getParaToLong("id");
		AjaxReturn ret = null;
		if (id == null) {
			ret = Ajax.fail("删除失败,未指定参数");
			renderJson(ret);
			return;
		}
		M m = getDaoModel().findById(id);
		if (m == null) {
			ret = Ajax.fail("删除失败,该记录不存在");
			renderJson(ret);
			return;
		}
		ret = checkLogin(m);
		if (ret != null) {
			renderJson(ret);
			return;
		}
		ret = beforeDelete(m);
		if(ret.isOk())
		{
			if (m.delete()) 
			{
				if(supportAutoAddOptlog)
				{
					autoAddAppOptlog("删除", m);
				}
				afterDelete(m);
				ret = Ajax.ok().setMsg("删除成功");
			} 
			else 
			{
				ret = Ajax.fail("删除失败");
			}
		}
		else
		{
			// A vetoed delete is answered with a new failure carrying only the hook's message.
			ret = Ajax.fail(ret.getMsg());
		}
		renderJson(ret);
	}
	
	@Nonnull
	protected AjaxReturn beforeDelete(@Nonnull M m)
	{
		return Ajax.ok();
	}
	
	protected void afterDelete(@Nonnull M m)
	{
	}
}
