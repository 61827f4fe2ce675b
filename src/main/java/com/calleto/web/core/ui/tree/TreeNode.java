/*
 * Mutable tree node that holds an id, a display value, its parent's id, an open flag and a map of
 * extra attributes. Equality and hashing use only id and parentId, so two nodes in the same place
 * in the tree are equal whatever their value, open flag or attributes. Keep this in mind before
 * putting nodes in sets or maps.
 */
package com.calleto.web.core.ui.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * 树节点
 */
public class TreeNode {

    private String id;

    private String value;

    private String parentId;

    /**
     * Nodes start collapsed.
     */
    private boolean open = false;

    /**
     * Starts as an empty map. setAttrs replaces it, and a null map there would make addAttr and
     * getAttr throw.
     */
    private Map<String, Object> attrs = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    /**
     * An existing key is overwritten. Returning this lets calls be chained, as in new
     * TreeNode().addAttr("a", 1).addAttr("b", 2).
     */
    public TreeNode addAttr(String key, Object value) {
        this.attrs.put(key, value);
        return this;
    }

    public Object getAttr(String key) {
        return this.attrs.get(key);
    }

    /**
     * Must stay in step with equals, since both use only id and parentId, with null counted as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((parentId == null) ? 0 : parentId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TreeNode))
            return false;
        TreeNode other = (TreeNode) obj;
        // Null-safe comparison: two null ids or two null parentIds count as equal.
        return (id == null ? other.id == null : id.equals(other.id))
                && (parentId == null ? other.parentId == null : parentId.equals(other.parentId));
    }
}
