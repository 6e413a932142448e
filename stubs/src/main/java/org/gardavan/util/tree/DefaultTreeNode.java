/* Stand-in for the org.gardavan.util library (absent, not served by any registry): a plain tree node (also a JSON
   bean). */
package org.gardavan.util.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class DefaultTreeNode<T> implements TreeNode<T>, Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private T object;

    /** read back from JSON as DefaultTreeNodes */
    @JsonDeserialize(contentAs = DefaultTreeNode.class)
    private List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();

    public DefaultTreeNode() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public T getObject() {
        return object;
    }

    @Override
    public void setObject(T object) {
        this.object = object;
    }

    @Override
    public List<TreeNode<T>> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode<T>> children) {
        this.children = children == null ? new ArrayList<TreeNode<T>>() : children;
    }

    @Override
    public void addChild(TreeNode<T> child) {
        children.add(child);
    }
}
