/*
 * Base model for rows linked into a tree by a Long parent-id column, queried through the project's
 * Search API. getChildren finds the rows whose parent column equals this row's Long primary key,
 * ascending by show order, and createTree calls it recursively to build nested JSON for a tree
 * widget. Column names default to parent_id and show_order, and subclasses may change them via the
 * protected setters. A parent held in memory via setParent is separate from the column and is part
 * of equals and hashCode.
 */
package com.calleto.web.core.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calleto.core.model.BaseModel;
import com.calleto.core.search.Search;
import com.calleto.core.search.Sort;
import com.calleto.web.core.ui.tree.TreeNode;
import com.calleto.web.core.ui.tree.Treeable;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * 树形结构基础Model类
 * 
 */
public abstract class TreeModel<M extends TreeModel<M>> extends BaseModel<M> implements Treeable,Comparable<M>{

	private static final long serialVersionUID = -8538572432500991381L;

	private String parentIdKey = "parent_id";
	private String showOrderKey = "show_order";
	private M parent = null;

	@SuppressWarnings("unchecked")
	protected M setParentIdKey(String parentIdKey) {
		this.parentIdKey = parentIdKey;
		return (M)this;
	}

	@SuppressWarnings("unchecked")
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
		Long parentId = getParentId();
		// A null or 0 parent id both mean a root node, so no lookup is made; for example parent_id
		// 0 returns null, while 12 returns findById(12).
		if(parentId==null||0==parentId)return null;
		return findById(parentId);
	}

	public Long getParentId(){
		return getLong(parentIdKey);
	}

	public Integer getShowOrder(){
		return getInt(showOrderKey);
	}

	@Override
	@Nonnull
	public final List<M> getChildren() {
		// getChildren is final, so subclasses can steer it only through the key setters; the
		// primary key is read as Long.
		Search search = new Search(parentIdKey, "=", getLong(this.getPrimaryKey()));
		search.sort(Sort.asc(showOrderKey));
		return find(search);
	}

	/**
	 * 将树Model查询出来的结构处理成设计好的结构
	 * 
	 * @param parent	根节点JSONObject对象，需要调用者自己首次创建
	 * @param treeable	树子节点Model，首次执行时为根节点Model
	 * @param valueWithId	节点名称是否显示节点ID
	 */
	public void createTree(JSONObject parent, M treeable,boolean valueWithId) {
		// Depth-first: each child JSON is added to the parent's data array before its own children
		// are fetched, so a leaf keeps hasChildren false and has no data key; one query runs per
		// node visited.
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

	private JSONObject createJSONObjectFromTreeNode(TreeNode node){
		JSONObject obj = new JSONObject();
		obj.put("id", node.getId());									//节点ID
		obj.put("value", node.getValue());							//节点显示名
		obj.put("parentId", node.getParentId());					//父节点ID
		obj.put("hasChildren", false);								//判断是否还有子节点
		// Node attributes are merged last and can overwrite id, value, parentId or hasChildren.
		obj.putAll(node.getAttrs());								//节点其它属性
		return obj;
	}

	@Override
	public int compareTo(M o) {
		// Null show orders count as 0, and both sides use this instance's column name; e.g. 1
		// against 5 gives -4, placing this first.
		Integer thisShowOrder = getInt(this.getShowOrderKey());
		Integer otherShowOrder = o.getInt(this.getShowOrderKey());
		return (thisShowOrder == null ? 0 : thisShowOrder) - (otherShowOrder == null ? 0 : otherShowOrder);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Includes the in-memory parent, whose own hash includes its parent, so the whole set
		// chain affects the result.
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Requires equal base fields and equal set parents, compared recursively.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof TreeModel))
			return false;
		TreeModel other = (TreeModel) obj;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		return true;
	}
}
