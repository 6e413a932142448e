package org.gardavan.sengee.op.neuron;

import java.io.Serializable;

/**
 * Plain serializable settings for one layer: activation name, neuron count, dropout and a numeric
 * parameter. None of them is validated here, so ranges and names are the reader's responsibility.
 */
public class NeuronLayerParam implements Serializable {

    protected String activation;
    protected int neurons;
    protected double dropout;
    protected double parameter;

    /**
     * @return the activation
     */
    public String getActivation() {
        return activation;
    }

    /**
     * @param activation
     *            the activation to set
     */
    public void setActivation(String activation) {
        this.activation = activation;
    }

    /**
     * @return the neurons
     */
    public int getNeurons() {
        return neurons;
    }

    /**
     * @param neurons
     *            the neurons to set
     */
    public void setNeurons(int neurons) {
        this.neurons = neurons;
    }

    /**
     * @return the dropout
     */
    public double getDropout() {
        return dropout;
    }

    /**
     * @param dropout
     *            the dropout to set
     */
    public void setDropout(double dropout) {
        this.dropout = dropout;
    }

    /**
     * @return the parameter
     */
    public double getParameter() {
        return parameter;
    }

    /**
     * @param parameter
     *            the parameter to set
     */
    public void setParameter(double parameter) {
        this.parameter = parameter;
    }
}
