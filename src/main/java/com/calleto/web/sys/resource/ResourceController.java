/*
 * CRUD controller for resources under /sys/resource, open only to authenticated users with
 * ROLE_SYS. Create and update requests are validated before the base tree controller handles them.
 * An extra action returns every resource as one JSON tree under a root node. Listing is unpaged,
 * and changes are logged automatically.
 */
package com.calleto.web.sys.resource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.search.Search;
import com.calleto.web.core.controller.BaseCrudTreeController;
import com.calleto.web.core.shiro.ShiroUtil;
import com.calleto.web.core.ui.tree.TreeBuilder;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresRoles;

@RequiresAuthentication
@RequiresRoles("ROLE_SYS")
@MappingTo("/sys/resource")
public class ResourceController extends BaseCrudTreeController<Resource> {

	private static final Log LOG = Log.getLog(ResourceController.class);

	public ResourceController() {
		/**
		 * 支持自动记录操作日志
		 */
		this.setSupportAutoAddOptlog(true);
		/**
		 * 不支持分页
		 */
		this.setSupportPager(false);
	}

	@Override
	protected Resource getDaoModel() {
		// Hands the shared DAO instance to the generic CRUD code in the base class.
		return Resource.DAO;
	}

	@Override
	public void index() {
		if (!ShiroUtil.hasRole("ROLE_SYS")) {
			this.goLogin();
		}
		render("/com/calleto/web/sys/resource/tpl/index.btl");
	}

	@Override
	protected AjaxReturn beforeCreate(Resource m) {
		// A missing parent makes the resource a root, since parent id 0 marks the root level.
		if (m.getParentId() == null) {
			m.setParentId(0L);
		}
		if (ResourceType.url.name().equals(m.getType()) && (m.getUrl() == null || !m.getUrl().startsWith("http://")
				&& !m.getUrl().startsWith("https://"))) {
			return Ajax.fail("外链资源的Url必须以http://或者https://开头");
		}
		return super.beforeCreate(m);
	}

	@Override
	protected AjaxReturn beforeUpdate(Resource m) {
		// Same url check as on create, but parent id is not defaulted on update.
		if (ResourceType.url.name().equals(m.getType()) && (m.getUrl() == null || !m.getUrl().startsWith("http://")
				&& !m.getUrl().startsWith("https://"))) {
			return Ajax.fail("外链资源的Url必须以http://或者https://开头");
		}
		return super.beforeUpdate(m);
	}

	@Override
	protected Search beforeList(Search search) {
		String keyword = this.getPara("keyword");

		LOG.info(new StringBuilder("keyword=").append(keyword).toString());

		StrKit.notBlank(keyword);
		return search;
	}

	@SuppressWarnings("rawtypes")
	public void getAllResourceWithRootNode() {
		Search search = new Search();

		List<Resource> resources = Resource.DAO.find(search);

		// Built from every resource with no filter; the root's id is then forced to the string
		// root, and the tree is sent as a one-element JSON array.
		JSONObject root = TreeBuilder.buildTree(resources, "权限树", false);
		root.put("id", "root");
		JSONArray array = new JSONArray();
		array.add(root);
		this.renderJson(array.toJSONString());
	}
}
