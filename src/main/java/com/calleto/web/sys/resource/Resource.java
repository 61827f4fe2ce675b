/*
 * Maps a sys_resource row to a model for menus, operations and external links, and turns it into a
 * tree node for the permission tree. Equality and hashing both use id plus code. For the resource
 * coded sys:org, the name and description are replaced by a display name from settings. That name
 * is read once when the class loads.
 */
package com.calleto.web.sys.resource;

import com.jfinal.kit.StrKit;
import com.calleto.core.annotation.Table;
import com.calleto.core.optlog.Optlogable;
import com.calleto.web.core.kit.SettingKit;
import com.calleto.web.core.shiro.ShiroUtil;
import com.calleto.web.core.ui.tree.TreeNode;

import java.util.Map;
import java.util.Objects;

@Table(value = "sys_resource", id = "id")
public class Resource extends ResourceBase<Resource> implements Optlogable {

	private static final long serialVersionUID = 4799555480983430803L;
	/**
	 * Static final, so SettingKit is read only once, when the class initializes, with the literal
	 * passed as the fallback; later setting changes are not seen here.
	 */
	private static final String orgShowName = SettingKit.get("org_show_name", "组织机构");
	public static final Resource DAO = new Resource();

	public Resource() {
		// 资源不支持自带更新人、更新时间
		setSupportAutoModify(false);
		// 资源删除为物理删除
		setSupportLogicRemove(false);
		// 资源不支持乐观锁
		setSupportOptimisticLock(false);
	}

	@Override
	public void safeSetAttrs(Map<String, Object> map) {

	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof Resource)) {
			return false;
		}
		Resource other = (Resource) o;
		// Both id and code must match, and Objects.equals treats two nulls as equal, so two
		// unsaved resources with the same code are equal.
		if (Objects.equals(this.getId(), other.getId()) && Objects.equals(this.getStr(KEY_CODE), other.getStr(KEY_CODE))) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals so that equal resources hash alike; e.g. id 5 and a
		// null code give (37*17+5)*37+0 = 23458.
		int result = 17;
		result = 37 * result + Objects.hashCode(this.getId());
		result = 37 * result + Objects.hashCode(this.getStr(KEY_CODE));
		return result;
	}

	@Override
	public TreeNode toTreeNode(boolean valueWithId) {
		// sys:resource和sys:dictType只对ROLE_SYS角色出现在权限树中
		if (this.getCode().equals("sys:resource") || this.getCode().equals("sys:dictType")) {
			if (!ShiroUtil.hasRole("ROLE_SYS")) {
				return null;
			}
		}

		TreeNode node = new TreeNode();
		node.setId(this.getId().toString());
		String value = this.getName();
		if (valueWithId) {
			// With valueWithId the label puts the code in parentheses before the name, e.g. code
			// sys:role and name Role give (sys:role)Role; getName here is the overridden one.
			value = new StringBuilder("(").append(this.getCode()).append(")").append(value).toString();
		}
		node.setValue(value);
		node.setOpen(true);// 所有节点都处于展开状态
		node.addAttr(KEY_NAME, this.getName());
		node.addAttr(KEY_TYPE, this.getType());
		node.addAttr(KEY_CODE, this.getCode());
		// The description attribute is always set, as an empty string when the column is null.
		if (this.getDescription() != null) {
			node.addAttr(KEY_DESCRIPTION, this.getDescription());
		} else {
			node.addAttr(KEY_DESCRIPTION, "");
		}
		String url = this.getUrl();
		// url可以为null，因为资源可以是权限
		if (StrKit.notBlank(url)) {
			node.addAttr(KEY_URL, url);
			node.addAttr(KEY_ICON, this.getIcon());
		}
		// Both show order and parent id must be non-null, since toString is called on them.
		node.addAttr(KEY_SHOW_ORDER, this.getInt(getShowOrderKey()).toString());
		node.addAttr(KEY_PARENT_ID, this.getParentId());
		node.setParentId(this.getParentId().toString());
		return node;
	}


	@Override
	public String getModelOptlogStr() {
		// Reads the raw code and name columns, so the sys:org display name does not appear in the
		// log label.
		return new StringBuilder("资源【").append(this.getStr("code")).append(",").append(this.getStr("name")).append("】").toString();
	}

	/**
	 * 组织机构资源名称特殊处理
	 */
	@Override
	public String getName() {
		if (this.getCode().equals("sys:org")) {
			return orgShowName;
		}
		return super.getName();
	}

	/**
	 * 组织机构资源描述特殊处理
	 */
	@Override
	public String getDescription() {
		if (this.getCode().equals("sys:org")) {
			return new StringBuilder("管理").append(orgShowName).toString();
		}
		return super.getDescription();
	}
}
