/*
 * Applies a Smile activation function in place to a layer's values, building it lazily from a
 * stored name. The name is plain, such as "TANH", or carries a parameter in parentheses, such as
 * "LEAKEY_RECTIFIER(0.01)". Because the function field is transient, it is rebuilt from the name
 * after Java deserialization.
 */
package org.gardavan.sengee.op.neuron;

import smile.base.mlp.ActivationFunction;

/**
 * A hidden layer
 * 
 * 
 */
public class HiddenLayer extends NeuronLayer{

    protected String activiationFunctionName;

    protected transient ActivationFunction activationFunction;

    @Override
    public void transform(double[] x) {
        // f overwrites the entries of x; the first call creates and caches the function.
        getActivationFunction().f(x);
    }

    protected ActivationFunction getActivationFunction() {
        if (activationFunction == null) {
            activationFunction = createActivationFunction(activiationFunctionName);
        }
        return activationFunction;
    }

    public ActivationFunction createActivationFunction(String activiation) {
        double param = 0;
        // For "LEAKEY_RECTIFIER(0.01)", s is 16 and e is 21, so "0.01" gives param 0.01 and the
        // name is cut to "LEAKEY_RECTIFIER". Without a '(' the name stays whole and param stays 0.
        int s = activiation.indexOf('(');
        int e = -1;
        if (s != -1) {
            e = activiation.indexOf(')');
            String d = activiation.substring(s + 1, e);
            // A malformed number throws NumberFormatException, and a missing ')' leaves e at -1,
            // which makes substring throw.
            param = Double.valueOf(d);
            activiation = activiation.substring(0, s);
        }
        // Matching is case-sensitive, and only the leaky case uses param; other names ignore it.
        switch (activiation) {
        case "LINEAR":
            return ActivationFunction.linear();

        case "RECTIFIER":
            return ActivationFunction.rectifier();

        case "LEAKEY_RECTIFIER":
            return ActivationFunction.leaky(param);

        case "SIGMOID":
            return ActivationFunction.sigmoid();

        case "TANH":
            return ActivationFunction.tanh();

        default:
            throw new UnsupportedOperationException(String
                    .format("Unsupported activiation '%s'!", activiation));
        }
    }

    /**
     * @return the activiationFunctionName
     */
    public String getActiviationFunctionName() {
        return activiationFunctionName;
    }

    /**
     * @param activiationFunctionName
     *            the activiationFunctionName to set
     */
    public void setActiviationFunctionName(String activiationFunctionName) {
        this.activiationFunctionName = activiationFunctionName;
    }
}
