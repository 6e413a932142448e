package org.gardavan.sengee.op.tree.cart;

import java.io.Serializable;

/**
 * A node of a CART tree trained by smile and read back from its JSON (see
 * CartNodeGsonDeserializer).
 */
public interface CartNode extends Serializable {

    /**
     * Follows the tree from this node for the feature vector x and returns the leaf reached.
     */
    CartNode predict(double[] x);
}
