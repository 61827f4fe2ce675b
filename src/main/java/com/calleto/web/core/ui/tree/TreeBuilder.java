/*
 * Builds a nested JSON tree from a flat list of nodes linked by parentId. Each Treeable is wrapped
 * in a SimpleTreeNodeHolder and a given or synthetic root is created.
 * collectChildrenFromHolderList then attaches matching holders level by level, removing them from
 * a shared working list, and the root is rendered with toJSONObject. Nodes whose parent is never
 * reached are left out of the result.
 */
package com.calleto.web.core.ui.tree;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * TreeBuilder Tree构建者<br />
 */
public class TreeBuilder {

    private TreeBuilder() {
    }

    /**
     * 将所有的数据封转为Tree对象,可以选择是否将id放到treenode的value中
     * @param treeables
     * @param valueWithId value是否包含id
     * @return
     */
    public static List<SimpleTreeNodeHolder> covertToTreeNodeHolder(List<? extends Treeable> treeables, boolean valueWithId) {
        // The input list must not be null; elements whose toTreeNode returns null are skipped.
        List<SimpleTreeNodeHolder> holderList = new ArrayList<>(treeables.size());
        for (Treeable node : treeables) {
            TreeNode treeNode = node.toTreeNode(valueWithId);
            if (treeNode != null) {
                holderList.add(new SimpleTreeNodeHolder(treeNode));
            }
        }
        return holderList;
    }

    /**
     * 将对象传入到tree中
     * @param holders
     * @param rootNode
     * @param valueWithId
     * @return
     */
    @Nonnull
    public static JSONObject buildTree(List<SimpleTreeNodeHolder> holders, TreeNode rootNode, boolean valueWithId) {
        // Defaults to six levels below the root: depth 6 collects the root's children, 5 collects
        // their children, and so on until a call with 0 returns.
        return buildTree(holders, rootNode, 6, valueWithId);
    }

    /**
     * 将对象传入到tree中
     * @param holders
     * @param rootNode
     * @param maxDeep
     * @param valueWithId
     * @return
     */
    @Nonnull
    public static JSONObject buildTree(List<SimpleTreeNodeHolder> holders, TreeNode rootNode, int maxDeep, boolean valueWithId) {
        SimpleTreeNodeHolder root = new SimpleTreeNodeHolder(rootNode);
        // The holders list is consumed: attached holders are removed from it, so the caller's list
        // ends up holding only the nodes that were not placed.
        collectChildrenFromHolderList(root, holders, valueWithId, maxDeep);
        return root.toJSONObject();
    }

    /**
     * 将对象传入到tree中
     * @param treeables
     * @param rootName
     * @param valueWithId
     * @return
     */
    @Nonnull
    public static JSONObject buildTree(@Nullable List<? extends Treeable> treeables, String rootName, boolean valueWithId) {

        return buildTree(treeables, rootName, valueWithId, Integer.MAX_VALUE);
    }

    /**
     * 将对象传入到tree中
     * @param treeables
     * @param rootName
     * @param valueWithId
     * @param maxDeep
     * @return
     */
    @Nonnull
    public static JSONObject buildTree(@Nullable List<? extends Treeable> treeables, String rootName, boolean valueWithId, int maxDeep) {

        if (treeables == null) {
            return new JSONObject();
        }

        List<SimpleTreeNodeHolder> holders = covertToTreeNodeHolder(treeables, valueWithId);

        TreeNode rootNode = new TreeNode();
        // Top-level items must carry parentId "0" to hang under this synthetic root.
        rootNode.setId("0");
        rootNode.setValue(rootName);
        rootNode.addAttr("description", "");

        SimpleTreeNodeHolder root = new SimpleTreeNodeHolder(rootNode);
        collectChildrenFromHolderList(root, holders, valueWithId, maxDeep);
        return root.toJSONObject();
    }

    /**
     * 从tree中找到根节点下的第一层
     * @param treeables
     * @param valueWithId
     * @return
     */
    @Nonnull
    public static JSONArray buildTopLeafOfTree(List<? extends Treeable> treeables, boolean valueWithId) {
        JSONObject root = buildTree(treeables, "根节点", valueWithId);
        // The root only gets a data key when it has at least one child, hence the fallback to an
        // empty array.
        JSONArray data = root.getJSONArray("data");
        if (data != null) {
            return data;
        }
        return new JSONArray();
    }

    /**
     * 
     * traverse SimpleTreeNodeHolder , collect every node's parent with its children
     * 
     * @param parent
     *            current parent node
     * @param holders
     *            remaining holders not yet attached to the tree
     * @param valueWithId
     * @param maxDeep
     *            remaining depth to collect
     */
    private static void collectChildrenFromHolderList(SimpleTreeNodeHolder parent, List<SimpleTreeNodeHolder> holders, boolean valueWithId, int maxDeep) {
        // 如果没有了则返回
        if (holders == null || holders.isEmpty()) {
            return;
        }

        // Each recursion level passes maxDeep minus one, so the Integer.MAX_VALUE default acts as
        // unlimited depth.
        if (maxDeep == 0) {
            return;
        }

        // 从holders中找到当前的父结点下的孩子，添加进去,并且父结点修改isLeafNode
        List<SimpleTreeNodeHolder> needRemoveHolders = new ArrayList<>();
        // Every remaining holder's parentId must be non-null, since equals is called on it; for
        // example, a holder with parentId "12" is attached under the parent whose id is "12".
        for (SimpleTreeNodeHolder holder : holders) {
            // 如果父结点是他的父原因，则加入进去
            if (holder.getTreeNode().getParentId().equals(parent.getTreeNode().getId())) {
                // 父结点变成非子节点
                parent.setLeafNode(false);
                // 当前结点变成子结点
                holder.setLeafNode(true);

                // A newly attached holder is marked as a leaf; the flag is cleared later if
                // children of its own are found when the recursion reaches it.
                parent.addChild(holder);
                needRemoveHolders.add(holder);
            }
        }
        // Matches are collected first and removed after the loop, because removing during the
        // for-each loop would throw ConcurrentModificationException; removal also keeps a holder
        // from being attached twice and shrinks the list that deeper levels scan.
        holders.removeAll(needRemoveHolders);

        List<SimpleTreeNodeHolder> children = parent.getChildren();
        if (children != null) {
            for (SimpleTreeNodeHolder child : parent.getChildren()) {
                collectChildrenFromHolderList(child, holders, valueWithId, maxDeep - 1);
            }
        }
    }

}
