/*
 * Input layer that passes the first p input values through unchanged and applies no transform.
 */
package org.gardavan.sengee.op.neuron;

/**
 * An input layer
 * 
 * 
 */
public class InputLayer extends NeuronLayer {

    @Override
    public double[] propagate(double[] x) {
        double[] output = new double[p];
        // An x shorter than p throws IndexOutOfBoundsException, and values past p are dropped.
        System.arraycopy(x, 0, output, 0, p);
        return output;
    }

    @Override
    public void transform(double[] x) {
        // nothing to do here.
    }
}
