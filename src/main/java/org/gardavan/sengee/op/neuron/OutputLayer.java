/*
 * Applies a Smile output function in place to a layer's values. The function is resolved on first
 * use from the stored name and cached in a transient field, so it is rebuilt after Java
 * deserialization.
 */
package org.gardavan.sengee.op.neuron;

import smile.base.mlp.OutputFunction;

/**
 * An output layer
 * 
 * 
 */
public class OutputLayer extends NeuronLayer {

    protected String outputFunctionName;

    protected transient OutputFunction outputFunction;

    @Override
    public void transform(double[] x) {
        // The first call resolves and caches the function, which then overwrites x.
        getOutputFunction().f(x);
    }

    protected OutputFunction getOutputFunction() {
        if (outputFunction == null) {
            outputFunction = createOutputFunction();
        }
        return outputFunction;
    }

    protected OutputFunction createOutputFunction() {
        // Names must match the enum constant names exactly; any other non-null name falls through
        // to SOFTMAX, and a null name throws NullPointerException.
        if (outputFunctionName.equals(OutputFunction.LINEAR.name())) {
            return OutputFunction.LINEAR;
        }

        if (outputFunctionName.equals(OutputFunction.SIGMOID.name())) {
            return OutputFunction.SIGMOID;
        }

        return OutputFunction.SOFTMAX;
    }

    /**
     * @return the outputFunctionName
     */
    public String getOutputFunctionName() {
        return outputFunctionName;
    }

    /**
     * @param outputFunctionName
     *            the outputFunctionName to set
     */
    public void setOutputFunctionName(String outputFunctionName) {
        this.outputFunctionName = outputFunctionName;
    }
}
