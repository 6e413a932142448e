package org.gardavan.sengee.op.tree.cart;

/**
 * The fields every node of the JSON carries: the number of training samples that reached it, the
 * split feature and score, and the deviance; a split node also has its two children.
 */
public abstract class CartTreeNode implements CartNode {
    private static final long serialVersionUID = 1L;

    /**
     * The node kind, written to the JSON and read back by CartNodeGsonDeserializer: "decision",
     * "nominal", "ordinal" or "regression".
     */
    protected final String type;
    protected int size;
    protected double score;
    protected double deviance;
    protected int feature;
    protected CartTreeNode trueChild;
    protected CartTreeNode falseChild;

    protected CartTreeNode(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getDeviance() {
        return deviance;
    }

    public void setDeviance(double deviance) {
        this.deviance = deviance;
    }

    public int getFeature() {
        return feature;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public CartTreeNode getTrueChild() {
        return trueChild;
    }

    public void setTrueChild(CartTreeNode trueChild) {
        this.trueChild = trueChild;
    }

    public CartTreeNode getFalseChild() {
        return falseChild;
    }

    public void setFalseChild(CartTreeNode falseChild) {
        this.falseChild = falseChild;
    }
}
