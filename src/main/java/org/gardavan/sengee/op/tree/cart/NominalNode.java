package org.gardavan.sengee.op.tree.cart;

/**
 * A split on a nominal feature: samples whose feature equals value go to the true child.
 */
public class NominalNode extends CartTreeNode {
    private static final long serialVersionUID = 1L;

    protected int value;

    public NominalNode() {
        super("nominal");
    }

    @Override
    public CartNode predict(double[] x) {
        return ((int) x[feature] == value ? trueChild : falseChild).predict(x);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
