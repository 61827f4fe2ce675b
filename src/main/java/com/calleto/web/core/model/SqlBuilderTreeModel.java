/*
 * Base model for rows that form a tree through a parent-id column, with queries built by the
 * sqlbuilder plugin. getChildren loads the rows whose parent column equals this row's primary key,
 * sorted by the show-order column, and createTree calls it recursively to build nested JSON for a
 * tree widget. Subclasses may rename both columns through the protected setters before querying.
 * The parent reference set by setParent is held in memory apart from the parent column, and it
 * takes part in equals and hashCode.
 */
package com.calleto.web.core.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jfinal.plugin.sqlbuilder.buidler.SelectBuilder;
import com.jfinal.plugin.sqlbuilder.sql.cnd.CndKit;
import com.jfinal.plugin.sqlbuilder.sql.orderby.OrderAble;
import com.jfinal.plugin.sqlbuilder.sql.orderby.OrderBy;
import com.calleto.core.model.SqlBuilderBaseModel;
import com.calleto.web.core.ui.tree.TreeNode;
import com.calleto.web.core.ui.tree.Treeable;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 树形结构基础Model类
 * 
 */
public abstract class SqlBuilderTreeModel<K,M extends SqlBuilderTreeModel<K,M>> extends SqlBuilderBaseModel<K,M> implements Treeable,Comparable<M>{

	private static final long serialVersionUID = -8538572432500991381L;

	public SqlBuilderTreeModel(String tableName) {
		super(tableName);
	}

	/**
	 * Column names default to parent_id and show_order; getChildren, getParentId, getShowOrder and
	 * compareTo read whichever names are set here.
	 */
	private String parentIdKey = "parent_id";
	private String showOrderKey = "show_order";
	private M parent = null;

	protected M setParentIdKey(String parentIdKey) {
		this.parentIdKey = parentIdKey;
		return (M)this;
	}

	protected M setShowOrderKey(String showOrderKey) {
		this.showOrderKey = showOrderKey;
		return (M)this;
	}

	protected final String getParentIdKey() {
		return parentIdKey;
	}

	protected final String getShowOrderKey() {
		return showOrderKey;
	}

	@CheckForNull
	public final M getParent() {
		return parent;
	}

	public final void setParent(M parent) {
		this.parent = parent;
	}

	@CheckForNull
	public final M getParentFromDb(){
		// Only a null parent id returns null without a query; any other value, 0 included, is
		// passed to findById.
		K parentId = getParentId();
		if(parentId==null)return null;
		return (M)findById(parentId);
	}

	public K getParentId(){
		return (K)get(parentIdKey);
	}

	public Integer getShowOrder(){
		return getInt(showOrderKey);
	}

	@Override
	@Nonnull
	public List<M> getChildren() {
		SelectBuilder select = new SelectBuilder();
		select.and(CndKit.kov(parentIdKey,"=",get(this.getPrimaryKey())));
		// Sorting by the show-order column makes createTree emit siblings in display order.
		select.orderBy(new OrderAble[]{OrderBy.makeOrderByAble(showOrderKey)});
		return find(select);
	}

	/**
	 * 将树Model查询出来的结构处理成设计好的结构
	 * 
	 * @param parent	根节点JSONObject对象，需要调用者自己首次创建
	 * @param treeable	树子节点Model，首次执行时为根节点Model
	 * @param valueWithId	节点名称是否显示节点ID
	 */
	public void createTree(JSONObject parent, M treeable,boolean valueWithId) {
		// Depth-first: each child is appended to the parent's data array and then expanded in
		// turn, one query per node. Example: root R with children A and B, where A has child C,
		// gives R hasChildren true and data [A, B], and A data [C], while B and C keep hasChildren
		// false and get no data key.
		List<M> treeables = treeable.getChildren();
		if(treeables==null||treeables.isEmpty())return;//递归跳出点
		
		parent.put("hasChildren", true);
		
		JSONArray array = new JSONArray();
		parent.put("data", array);
		for(M t:treeables){
			JSONObject obj = createJSONObjectFromTreeNode(t.toTreeNode(valueWithId));
			array.add(obj);
			//处理子节点
			createTree(obj,t,valueWithId);//递归调用
		}
	}

	/**
	 * Attributes are copied last, so an attribute named id, value, parentId or hasChildren
	 * replaces the standard entry.
	 */
	private JSONObject createJSONObjectFromTreeNode(TreeNode node){
		JSONObject obj = new JSONObject();
		obj.put("id", node.getId());									//节点ID
		obj.put("value", node.getValue());							//节点显示名
		obj.put("parentId", node.getParentId());					//父节点ID
		obj.put("hasChildren", false);								//判断是否还有子节点
		obj.putAll(node.getAttrs());								//节点其它属性
		return obj;
	}

	@Override
	public int compareTo(M o) {
		// Both sides read the column named by this instance's key, and a missing show order counts
		// as 0; for example 3 against null gives 3, so this sorts after.
		Integer thisShowOrder = getInt(this.getShowOrderKey());
		Integer otherShowOrder = o.getInt(this.getShowOrderKey());
		return (thisShowOrder == null ? 0 : thisShowOrder) - (otherShowOrder == null ? 0 : otherShowOrder);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the parent set by setParent; since the parent's hashCode does the same, the
		// hash covers the whole chain of set parents.
		int result = super.hashCode();
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Equality needs matching base fields and equal set parents, compared up the chain in the
		// same way.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof SqlBuilderTreeModel))
			return false;
		SqlBuilderTreeModel other = (SqlBuilderTreeModel) obj;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		return true;
	}
}
