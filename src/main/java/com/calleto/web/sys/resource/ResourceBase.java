/*
 * Typed accessors over a resource record's columns, generic on the concrete model type so that
 * each setter returns that model for chaining. Every accessor reads or writes the column named by
 * one of the KEY_ constants.
 */
package com.calleto.web.sys.resource;

import com.calleto.web.core.model.TreeModel;

public abstract class ResourceBase<M extends ResourceBase<M>> extends TreeModel<M> {

	private static final long serialVersionUID = 1L;

	/**
	 * These names are also used by Resource.toTreeNode as tree node attribute keys, so renaming
	 * one changes both the column read and the attribute sent to the client.
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_ICON = "icon";
	public static final String KEY_URL = "url";
	public static final String KEY_SHOW_ORDER = "show_order";
	public static final String KEY_PARENT_ID = "parent_id";

	/**
	 * 资源类型。 资源类型包括菜单（menu），操作（opt），外链（url）。
	 *
	 * @param type
	 * @return
	 */
	public M setType(String type) {
		return set(KEY_TYPE, type);
	}

	public String getType() {
		return getStr(KEY_TYPE);
	}

	/**
	 * 资源编码。 基本格式是"{namespace}:{name}"的形式，如sys:org。
	 *
	 * @param code
	 * @return
	 */
	public M setCode(String code) {
		return set(KEY_CODE, code);
	}

	public String getCode() {
		return getStr(KEY_CODE);
	}

	/**
	 * 资源的名称。
	 *
	 * @param name
	 * @return
	 */
	public M setName(String name) {
		return set(KEY_NAME, name);
	}

	public String getName() {
		return getStr(KEY_NAME);
	}

	/**
	 * 资源描述。
	 *
	 * @param description
	 * @return
	 */
	public M setDescription(String description) {
		return set(KEY_DESCRIPTION, description);
	}

	public String getDescription() {
		return getStr(KEY_DESCRIPTION);
	}

	/**
	 * 图标。
	 *
	 * @param icon
	 * @return
	 */
	public M setIcon(String icon) {
		return set(KEY_ICON, icon);
	}

	public String getIcon() {
		return getStr(KEY_ICON);
	}

	/**
	 * 资源的Url。
	 *
	 * @param url
	 * @return
	 */
	public M setUrl(String url) {
		return set(KEY_URL, url);
	}

	public String getUrl() {
		return getStr(KEY_URL);
	}

	/**
	 * 资源的显示顺序。
	 *
	 * @param showOrder
	 * @return
	 */
	public M setShowOrder(Integer showOrder) {
		// Only a setter is defined for show_order and parent_id; Resource reads the order through
		// getShowOrderKey and the parent through getParentId inherited from TreeModel.
		return set(KEY_SHOW_ORDER, showOrder);
	}

	/**
	 * 父资源的ID，根节点为0。
	 *
	 * @param parentId
	 * @return
	 */
	public M setParentId(Long parentId) {
		return set(KEY_PARENT_ID, parentId);
	}

}
