package org.gardavan.sengee.op.tree.cart;

/**
 * A leaf of a regression tree: the predicted value, the mean and the residual sum of squares of
 * the training samples that reached it.
 */
public class RegressionNode extends CartTreeNode {
    private static final long serialVersionUID = 1L;

    protected double mean;
    protected double output;
    protected double rss;

    public RegressionNode() {
        super("regression");
    }

    @Override
    public CartNode predict(double[] x) {
        return this;
    }

    public double getMean() {
        return mean;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public double getOutput() {
        return output;
    }

    public void setOutput(double output) {
        this.output = output;
    }

    public double getRss() {
        return rss;
    }

    public void setRss(double rss) {
        this.rss = rss;
    }
}
