package org.gardavan.sengee.op.tree.cart;

/**
 * A split on an ordinal feature: samples whose feature is at most value go to the true child.
 */
public class OrdinalNode extends CartTreeNode {
    private static final long serialVersionUID = 1L;

    protected double value;

    public OrdinalNode() {
        super("ordinal");
    }

    @Override
    public CartNode predict(double[] x) {
        return (x[feature] <= value ? trueChild : falseChild).predict(x);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
