/*
 * A multilayer perceptron classifier. predict feeds the vector through each hidden layer in net in
 * array order, each result becoming the next input, and then through the output layer. With one
 * output unit and two labels, that unit is taken as the probability of the second label; otherwise
 * the first n outputs are copied into posteriori. createGson builds the Gson configuration for
 * this model's JSON. neuronLayerParams, maxIter and blockSize are copied with the model but are
 * not read by prediction.
 */
package org.gardavan.sengee.op.model.classification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.datax.util.json.DataTypeNameAdapter;
import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.json.NeuronLayerDeserializer;
import org.gardavan.sengee.op.neuron.NeuronLayer;
import org.gardavan.sengee.op.neuron.NeuronLayerParam;
import org.gardavan.sengee.op.neuron.OutputLayer;

import smile.math.MathEx;

public class MLPClassificationModel extends AbstractEstimatorModel<MLPClassificationModel> {

    public static final String MODEL_NAME = "mlpClassificationModel";

    protected NeuronLayerParam[] neuronLayerParams;

    protected int maxIter;

    protected int blockSize;

    /**
     * Hidden layers, applied in array order by propagate. An empty array passes the input straight
     * to the output layer.
     */
    protected NeuronLayer[] net;

    protected OutputLayer output;

    public MLPClassificationModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLASSIFICATION;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(MLPClassificationModel mlpClassificationModel) {
        super.copyFrom(mlpClassificationModel);
        this.neuronLayerParams = mlpClassificationModel.neuronLayerParams;
        this.maxIter = mlpClassificationModel.maxIter;
        this.blockSize = mlpClassificationModel.blockSize;
        // The layer arrays and the output layer are shared by reference, not duplicated.
        this.net = mlpClassificationModel.net;
        this.output = mlpClassificationModel.output;
    }

    @Override
    protected Object predict(double[] vector, double[] posteriori) {
        // The local variable output holds the activations, while this.output refers to the output
        // layer whose size n is read next.
        double[] output = propagate(vector);
        int n = this.output.getN();
        // For example, output[0] = 0.8 gives posteriori {0.2, 0.8} and returns labels[1].
        if (n == 1 && labels.length == 2) {
            posteriori[1] = output[0];
            posteriori[0] = 1 - posteriori[1];
        } else {
            // posteriori must have room for n entries.
            System.arraycopy(output, 0, posteriori, 0, n);
        }

        return labels[MathEx.whichMax(posteriori)];
    }

    /**
     * Each layer's result becomes the next layer's input, so consecutive layer sizes must match.
     */
    protected double[] propagate(double[] x) {
        double[] input = x;
        for (NeuronLayer layer : net) {
            input = layer.propagate(input);
        }

        return output.propagate(input);
    }

    /**
     * Gson for this model's JSON: NeuronLayer values go through NeuronLayerDeserializer and
     * DataTypeName values through its adapter. Each layer is written as its own class, so the
     * activation or output function name that tells the deserializer its kind is kept.
     */
    protected Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DataTypeName.class, new DataTypeNameAdapter())
                .registerTypeAdapter(NeuronLayer.class, new NeuronLayerDeserializer())
                .registerTypeAdapter(NeuronLayer.class,
                        (JsonSerializer<NeuronLayer>) (layer, type, context) -> context.serialize(layer, layer.getClass()))
                .serializeSpecialFloatingPointValues()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setPrettyPrinting()
                .create();
    }


    public NeuronLayerParam[] getNeuronLayerParams() {
        return neuronLayerParams;
    }

    public void setNeuronLayerParams(NeuronLayerParam[] neuronLayerParams) {
        this.neuronLayerParams = neuronLayerParams;
    }

    public int getMaxIter() {
        return maxIter;
    }

    public void setMaxIter(int maxIter) {
        this.maxIter = maxIter;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public NeuronLayer[] getNet() {
        return net;
    }

    public void setNet(NeuronLayer[] net) {
        this.net = net;
    }

    public OutputLayer getOutput() {
        return output;
    }

    public void setOutput(OutputLayer output) {
        this.output = output;
    }


}
