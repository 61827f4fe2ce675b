/*
 * Wraps a TreeNode with a mutable list of child holders and a leaf flag, so a flat node list can
 * be assembled into a tree and rendered as nested fastjson objects. Children are added through
 * addChild or addAllChild, and toJSONObject then walks the subtree recursively, sorting each child
 * list by the node's show_order attribute. Equality and hashing use only the wrapped node and the
 * leaf flag, not the children.
 */
package com.calleto.web.core.ui.tree;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calleto.core.kit.ArrayKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple Tree Node Holder
 */
public class SimpleTreeNodeHolder implements Treeable, Comparable<SimpleTreeNodeHolder> {

    private final TreeNode treeNode;

    /**
     * Stays null until the first child is added, so getChildren returns null rather than an empty
     * list for a holder with no children.
     */
    private List<SimpleTreeNodeHolder> children = null;

    private boolean leafNode = false;

    public SimpleTreeNodeHolder(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }

    @Override
    public TreeNode toTreeNode(boolean valueWithId) {
        return treeNode;
    }

    @Override
    public List<SimpleTreeNodeHolder> getChildren() {
        return this.children;
    }

    public SimpleTreeNodeHolder addChild(SimpleTreeNodeHolder child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(child);
        return this;
    }

    public SimpleTreeNodeHolder addAllChild(List<SimpleTreeNodeHolder> treeNodeList) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.addAll(treeNodeList);
        return this;
    }

    public final boolean isLeafNode() {
        return leafNode;
    }

    public final void setLeafNode(boolean leafNode) {
        this.leafNode = leafNode;
    }

    /**
     * 将数据对象生成结果转换成json，为前端使用
     * {
     *   "id": "ff37986bad158cd2ac6ce8d85fe9a9ca",
     *   "value": "引导页管理",
     *   "parentId": "5221e21910c6d4097535401e245b6db2",
     *   "module_name": "wechatuser",
     *   "path": "/web/wechat/wxuser/GuideMgr",
     *   "open": false,
     *   "hasChildren": false
     * }
     * @return
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        obj.put("id", this.treeNode.getId());
        obj.put("value", this.treeNode.getValue());
        obj.put("parentId", this.treeNode.getParentId());
        obj.put("hasChildren", false);

        // Attributes are copied after the fixed keys, so an attribute named id, value, parentId or
        // hasChildren replaces the value set above; the children branch below still sets
        // hasChildren to true.
        obj.putAll(treeNode.getAttrs());

        // Sorting happens in place, so the holder's own child list stays reordered after
        // rendering; each child is then rendered recursively, so the whole subtree is emitted in
        // one call.
        if (ArrayKit.isNotEmpty(this.children)) {
            // 排序树, 保证show_order 正序
            Collections.sort(this.children);

            JSONArray array = new JSONArray();
            for (SimpleTreeNodeHolder child : this.children) {
                array.add(child.toJSONObject());
            }
            obj.put("open", false);
            obj.put("hasChildren", true);
            obj.put("data", array);
        }

        return obj;
    }

    /**
     * 按 show_order 进行排序
     */
    @Override
    public int compareTo(SimpleTreeNodeHolder o) {

        // Each node needs a show_order attribute whose string form parses as an int, otherwise
        // toString or parseInt throws; for example show_order 3 against 5 gives -2, which places
        // this node first.
        int thisShowOrder = Integer.parseInt(this.toTreeNode(true).getAttr("show_order").toString());
        int otherShowOrder = Integer.parseInt(o.toTreeNode(true).getAttr("show_order").toString());

        return thisShowOrder - otherShowOrder;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (leafNode ? 1231 : 1237);
        result = prime * result + ((treeNode == null) ? 0 : treeNode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof SimpleTreeNodeHolder))
            return false;
        SimpleTreeNodeHolder other = (SimpleTreeNodeHolder) obj;
        if (leafNode != other.leafNode)
            return false;
        if (treeNode == null) {
            if (other.treeNode != null)
                return false;
        } else if (!treeNode.equals(other.treeNode))
            return false;
        return true;
    }

}
