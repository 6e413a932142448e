/* Stand-in for the org.gardavan.util library (absent, not served by any registry): a named tree node holding an
   object. */
package org.gardavan.util.tree;

import java.util.List;

public interface TreeNode<T> {
    String getName();

    void setName(String name);

    T getObject();

    void setObject(T object);

    /** the child nodes in insertion order, never null */
    List<TreeNode<T>> getChildren();

    void addChild(TreeNode<T> child);
}
