package com.calleto.web.core.ui.tree;

import java.util.List;

/**
 * 树 <br />
 */
public interface Treeable {

    /**
     *
     * <pre>
     * 返回TreeNode
     * </pre>
     *
     * @param valueWithId
     * @return
     */
    public TreeNode toTreeNode(boolean valueWithId);
    
    /**
     * 返回孩子
     * @param <T>
     * @return
     */
    public <T extends Treeable> List<T> getChildren();


}
