/*
 * Tree-shaped variant of the CRUD controller. The list comes back unpaged as a tree under a named
 * root. Updates take the parent from the parentId parameter. Deleting a node also deletes all of
 * its descendants, within the same transaction as the delete.
 */
package com.calleto.web.core.controller;

import com.calleto.core.ajax.AjaxReturn;
import com.calleto.web.core.model.TreeModel;
import com.calleto.web.core.ui.tree.TreeBuilder;

import java.util.List;

public abstract class BaseCrudTreeController<M extends TreeModel<M>> extends BaseCrudController<M>
{
	private String treeRootName = "根节点";
	
	public BaseCrudTreeController()
	{
		// Paging is off because a tree needs every row at once to link parents and children.
		setSupportPager(false);
	}
	
	public final void setTreeRootName(String treeRootName) 
	{
		this.treeRootName = treeRootName;
	}
	
	@Override
	protected Object afterList(List<M> mList)
	{
		return TreeBuilder.buildTree(mList, treeRootName, false);
	}
	
	protected AjaxReturn beforeUpdate(M m)
	{
		// If parentId is absent, getParaToLong gives null, so the node's parent_id is set to null.
		m.set("parent_id", getParaToLong("parentId"));
		return super.beforeUpdate(m);
	}

	protected void afterDelete(M m) {
		super.afterDelete(m);
		// This runs inside delete's transaction, so a failure while deleting a descendant rolls
		// back the whole delete.
		recursionDelete(m);
	}
	
	private void recursionDelete(M m) {
		List<M> children = m.getChildren();
		if(children!=null) {
			for (M child : children) {
				// Each child is deleted before its own children, walking the subtree depth-first.
				child.delete();
				recursionDelete(child);
			}
		}
	}
}
