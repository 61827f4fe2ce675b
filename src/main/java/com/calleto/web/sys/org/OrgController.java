/*
 * Handles CRUD and tree listing for organizations at /sys/org, open only to authenticated users
 * with the sys:org permission. On create, the parent defaults to 0, code is dropped unless
 * org_has_code is set, and afterCreate derives the path from the new id. Update and delete are
 * refused for read-only orgs, and delete is also refused for orgs that have users. Each create,
 * update and delete is then announced through one shared async OrgEvent sender, and send failures
 * are only printed.
 */
package com.calleto.web.sys.org;

import com.alibaba.fastjson.JSONObject;
import com.jfinal.ext.plugin.shiro.ClearShiro;
import com.jfinal.log.Log;
import com.jfinal.plugin.zbus.sender.EventSender;
import com.jfinal.plugin.zbus.sender.Sender;
import com.calleto.core.ajax.Ajax;
import com.calleto.core.ajax.AjaxReturn;
import com.calleto.core.annotation.MappingTo;
import com.calleto.core.model.SimpleUser;
import com.calleto.core.search.Search;
import com.calleto.web.core.controller.BaseCrudTreeController;
import com.calleto.web.core.kit.SettingKit;
import com.calleto.web.core.ui.tree.TreeBuilder;
import com.calleto.web.core.ui.tree.TreeNode;

import java.io.IOException;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;

@RequiresAuthentication
@RequiresPermissions({ "sys:org" })
@MappingTo("/sys/org")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class OrgController extends BaseCrudTreeController<Org> {

	private static final Log LOG=Log.getLog(OrgController.class);
	// 当前机构的操作日志动态显示名称
	private final String orgShowName=SettingKit.get("org_show_name","组织机构");

	private static final Sender<OrgEvent> sender = new EventSender<>();
	
	public OrgController() {
		// Operation logs are added automatically and listing is not paged. The tree root takes the
		// configured display name.
		setSupportAutoAddOptlog(true);
		setSupportPager(false);
		setTreeRootName(orgShowName);
	}

	@Override
	protected Org getDaoModel() {
		return Org.DAO;
	}

	@Override
	public void index() {
		setAttr("orgShowName", orgShowName);
		boolean orgHasCode=SettingKit.getBoolean("org_has_code",Boolean.FALSE);
		setAttr("orgHasCode", orgHasCode);
		render("/com/calleto/web/sys/org/tpl/index.btl");
	}

	@Override
	protected AjaxReturn beforeCreate(Org m) {
		if (m.getParentId() == null) {
			// A missing parent becomes 0, so afterCreate's lookup and toTreeNode's parent toString
			// get a non-null id.
			m.setParentId(0L);
		}
		// 去除编码
		boolean orgHasCode=SettingKit.getBoolean("org_has_code",Boolean.FALSE);
		if(!orgHasCode){
			m.remove(OrgBase.KEY_CODE);
		}
		return super.beforeCreate(m);
	}
	

	@Override
	protected void afterCreate(Org m) {
		// This runs after the insert because the path needs the generated id, which is why a
		// second update follows. Parent path "1-5" and new id 12 give "1-5-12". When no parent row
		// is found, the path is just "12".
		Org parent=Org.DAO.findById(m.getParentId());
		
		if (parent != null) {
			// 路径为父节点路径加上当前id
			m.setPath(new StringBuilder(String.valueOf(parent.getPath())).append("-").append(m.getId()).toString());
			m.update();
		} else {
			m.setPath(String.valueOf(m.getId()));
			m.update();
		}
		
		try {
			sender.sendAsync(new OrgEvent("create", m));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AjaxReturn beforeDelete(Org m) {
		// The read-only check comes before hasUsers, so a read-only org is refused without
		// querying users.
		if(Org.READONLY_ON.equals(m.getReadonly())){
			LOG.error(new StringBuilder("不能删除该").append(orgShowName).toString());
			return Ajax.fail(new StringBuilder("不能删除该").append(orgShowName).toString());
		}
		if(m.hasUsers()){
			return Ajax.fail(new StringBuilder("该").append(orgShowName).append("下有用户，不能删除").toString());
		}
		return super.beforeDelete(m);
	}

	@Override
	protected AjaxReturn beforeUpdate(Org m) {
		if(Org.READONLY_ON.equals(m.getReadonly())){
			return Ajax.fail(new StringBuilder("该").append(orgShowName).append("为只读，不能修改").toString());
		}
		// 去除编码
		boolean orgHasCode=SettingKit.getBoolean("org_has_code",Boolean.FALSE);
		if(!orgHasCode){
			m.remove(OrgBase.KEY_CODE);
		}
		return super.beforeUpdate(m);
	}

	@Override
	protected Search beforeList(Search search) {
		return search;
	}
	
	@Override
	@ClearShiro
	@RequiresAuthentication
	public void list(){
		// Only the user's own org and its descendants are listed. A missing user or org yields an
		// empty JSON array.
		SimpleUser user=getSimpleUser();
		if(user==null){
			renderJson("[]");
			return ;
		}
		// 以当前用户所在机构作为树的根
		Org rootOrg=Org.DAO.findById(user.getOrgId());
		if(rootOrg==null){
			renderJson("[]");
			return ;
		}
		List<Org> orgList=rootOrg.getAllChildren();
		// getAllChildren excludes the org itself, so it is added here to appear in the tree.
		orgList.add(rootOrg);
		
		TreeNode rootNode = new TreeNode();
		// Giving this node the root org's parent id as its id makes the root org attach beneath
		// it.
		rootNode.setId(rootOrg.getParentId().toString());
		rootNode.setParentId("0");
		rootNode.setValue("根节点");
		rootNode.addAttr("description", "");
		// Without a maxDeep parameter, the depth is effectively unlimited.
		int maxDeep=getParaToInt("maxDeep", Integer.MAX_VALUE);
		JSONObject root=TreeBuilder.buildTree(TreeBuilder.covertToTreeNodeHolder(orgList, false),
				rootNode, maxDeep,false);
		
		renderJson(root);
	}
	
	
	@Override
	protected void afterDelete(Org m) {
		super.afterDelete(m);
		try {
			sender.sendAsync(new OrgEvent("delete", m));
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void afterUpdate(Org m) {
		super.afterUpdate(m);
		try {
			sender.sendAsync(new OrgEvent("update", m));
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
