package org.gardavan.sengee.op.model.regression;

import org.gardavan.sengee.op.tree.cart.CartNode;

/**
 * A regression tree of a random forest, read back from its JSON: the root of its CART nodes,
 * whose leaves are RegressionNodes.
 */
public class RegressionTree {
    protected CartNode root;

    public RegressionTree() {

    }

    public CartNode getRoot() {
        return root;
    }

    public void setRoot(CartNode root) {
        this.root = root;
    }
}
