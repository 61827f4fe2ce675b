/*
 * Tree variant of the CRUD controller: paging is turned off in the constructor so list() loads all
 * rows, and afterList turns them into a tree under a named root. Updates take the new parent from
 * the parentId parameter, and deleting a node also deletes everything below it.
 */
package com.calleto.web.core.controller;

import com.calleto.core.ajax.AjaxReturn;
import com.calleto.web.core.model.SqlBuilderTreeModel;
import com.calleto.web.core.ui.tree.TreeBuilder;

import java.util.List;

/**
 * 树形数据的增删改查控制器，列表以树的形式返回，不分页
 */
public abstract class SqlBuilderBaseCrudTreeController<K, M extends SqlBuilderTreeModel<K, M>> extends
		SqlBuilderBaseCrudController<K, M> {
	private String treeRootName = "根节点";

	public SqlBuilderBaseCrudTreeController() {
		setSupportPager(false);
	}

	public final void setTreeRootName(String name) {
		this.treeRootName = name;
	}

	@Override
	protected Object afterList(List<M> mList) {
		return TreeBuilder.buildTree(mList, treeRootName, false);
	}

	@Override
	protected AjaxReturn beforeUpdate(M m) {
		// Moving a node is done by sending parentId along with the update.
		m.set("parent_id", getParaToLong("parentId"));
		return super.beforeUpdate(m);
	}

	@Override
	protected void afterDelete(M m) {
		super.afterDelete(m);
		// Runs after the node itself is deleted, within the delete transaction; descendants are
		// removed depth-first and get no log entries of their own.
		recursionDelete(m);
	}

	/**
	 * 递归删除当前节点下的所有子节点
	 * 
	 * @param m
	 *            当前节点
	 */
	private void recursionDelete(M m) {
		List<M> children = m.getChildren();
		if (children != null) {
			for (M child : children) {
				child.delete();
				recursionDelete(child);
			}
		}
	}
}
