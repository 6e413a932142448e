package org.gardavan.sengee.op.tree.cart;

/**
 * A leaf of a classification tree: the predicted class and the number of training samples of
 * each class that reached it.
 */
public class DecisionNode extends CartTreeNode {
    private static final long serialVersionUID = 1L;

    protected int output;
    protected int[] count;

    public DecisionNode() {
        super("decision");
    }

    @Override
    public CartNode predict(double[] x) {
        return this;
    }

    /**
     * Fills p with the posteriori probabilities of the classes, smoothed as smile does:
     * (count[i] + 1) / (sum of counts + number of classes).
     */
    public void posteriori(double[] p) {
        double n = count.length;
        for (int c : count) {
            n += c;
        }
        for (int i = 0; i < count.length; i++) {
            p[i] = (count[i] + 1) / n;
        }
    }

    public int getOutput() {
        return output;
    }

    public void setOutput(int output) {
        this.output = output;
    }

    public int[] getCount() {
        return count;
    }

    public void setCount(int[] count) {
        this.count = count;
    }
}
