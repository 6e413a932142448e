package org.gardavan.sengee.op.neuron;

import java.io.Serializable;

import smile.math.matrix.Matrix;

/**
 * A layer of a trained multilayer perceptron, as read back from its JSON: n neurons fed by p
 * inputs, with an n x p weight matrix and n biases.
 */
public abstract class NeuronLayer implements Serializable {

    /**
     * The number of neurons of the layer.
     */
    protected int n;

    /**
     * The number of inputs of the layer.
     */
    protected int p;

    protected Matrix weight;

    protected double[] bias;

    /**
     * Feeds x forward: y = weight * x + bias, then the layer's activation on y.
     */
    public double[] propagate(double[] x) {
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            double sum = bias[i];
            for (int j = 0; j < p; j++) {
                sum += weight.get(i, j) * x[j];
            }
            y[i] = sum;
        }
        transform(y);
        return y;
    }

    /**
     * Applies the activation of the layer to x in place.
     */
    public abstract void transform(double[] x);

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public Matrix getWeight() {
        return weight;
    }

    public void setWeight(Matrix weight) {
        this.weight = weight;
    }

    public double[] getBias() {
        return bias;
    }

    public void setBias(double[] bias) {
        this.bias = bias;
    }
}
