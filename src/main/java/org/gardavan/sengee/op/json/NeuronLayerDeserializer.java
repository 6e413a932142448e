/*
 * Rebuilds neural-network layers from JSON, choosing the layer class by which key is present.
 * "activiationFunctionName" selects a hidden layer, "outputFunctionName" an output layer, and
 * anything else an input layer. Each reader fills the shared n, p, weight and bias fields through
 * deserializeNeuronLayer, which hands the weight object to a MatrixDeserializer, and then sets its
 * own function name.
 */
package org.gardavan.sengee.op.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.sengee.op.neuron.HiddenLayer;
import org.gardavan.sengee.op.neuron.InputLayer;
import org.gardavan.sengee.op.neuron.NeuronLayer;
import org.gardavan.sengee.op.neuron.OutputLayer;

public class NeuronLayerDeserializer implements JsonDeserializer<NeuronLayer> {

    /**
     * Holds no state, so one instance is reused for every layer.
     */
    protected MatrixDeserializer matrixDeserializer = new MatrixDeserializer();

    @Override
    public NeuronLayer deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        return deserialize((JsonObject) jsonElement);
    }

    protected NeuronLayer deserialize(JsonObject jsonObject) {
        // Hidden is checked first, so an object carrying both keys becomes a hidden layer.
        JsonElement je = jsonObject.get("activiationFunctionName");
        if (je != null) {
            return deserializeHiddenLayer(jsonObject);
        }

        je = jsonObject.get("outputFunctionName");
        if (je != null) {
            return deserializeOutputLayer(jsonObject);
        }
        // An object with neither key, including a mistyped one, falls through to an input layer.
        return deserializeInputLayer(jsonObject);

    }

    protected void deserializeNeuronLayer(JsonObject jo,
            NeuronLayer neuronLayer) {
        // n and p are required; a missing key throws NullPointerException.
        neuronLayer.setN(jo.get("n").getAsInt());
        neuronLayer.setP(jo.get("p").getAsInt());
        JsonElement je = jo.get("weight");
        if (je != null) {
            // Passing null type and context works because MatrixDeserializer ignores both.
            neuronLayer.setWeight(matrixDeserializer.deserialize(je, null,
                    null));
        }
        // getAsJsonArray returns null for an absent key, so weight and bias are both optional and
        // stay unset when missing.
        JsonArray jsonArray = jo.getAsJsonArray("bias");
        if (jsonArray != null) {
            neuronLayer.setBias(JsonConvertor.getDoubleArray(jsonArray));
        }
    }

    protected InputLayer deserializeInputLayer(JsonObject jo) {
        InputLayer inputLayer = new InputLayer();
        deserializeNeuronLayer(jo, inputLayer);
        return inputLayer;
    }

    protected OutputLayer deserializeOutputLayer(JsonObject jo) {
        OutputLayer outputLayer = new OutputLayer();
        deserializeNeuronLayer(jo, outputLayer);
        String outputFunctionName = jo.get("outputFunctionName").getAsString();
        outputLayer.setOutputFunctionName(outputFunctionName);
        return outputLayer;
    }

    protected HiddenLayer deserializeHiddenLayer(JsonObject jo) {
        HiddenLayer hiddenLayer = new HiddenLayer();
        deserializeNeuronLayer(jo, hiddenLayer);
        String activiationFunctionName = jo.get("activiationFunctionName")
                .getAsString();
        hiddenLayer.setActiviationFunctionName(activiationFunctionName);
        return hiddenLayer;
    }
}
