/*
 * A random forest classifier that combines CART trees. buildBy parses the model's JSON with a Gson
 * instance that routes CartNode values through CartNodeGsonDeserializer, then copies the parsed
 * fields into this instance. predict runs the vector down every tree and adds each leaf's class
 * probabilities, scaled by that tree's weight, into posteriori. It then rescales the sums to total
 * 1 and returns the label with the largest share. The tree-growing settings are stored and copied
 * but are not read by prediction.
 */
package org.gardavan.sengee.op.model.classification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.json.CartNodeGsonDeserializer;
import org.gardavan.sengee.op.tree.cart.CartNode;
import org.gardavan.sengee.op.tree.cart.DecisionNode;

import smile.math.MathEx;

public class RandomForestClassificationModel extends AbstractEstimatorModel<RandomForestClassificationModel> {

    public static final String MODEL_NAME = "randomForestClassificationModel";

    protected String splitRule;

    protected int trees;

    protected int maxDepth;

    protected int maxNodes;

    protected int minLeaves;

    protected int numSubsetFeatures;

    protected double samplingRate;

    /**
     * Each entry pairs a tree root with the weight its vote carries.
     */
    protected ClassificationTreeModel[] classificationTreeModels;

    protected double minInfoGain;

    public RandomForestClassificationModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLASSIFICATION;
        modelType = MODEL_NAME;
        predictType = DataTypeName.Double;
    }

    @Override
    public void copyFrom(RandomForestClassificationModel randomForestModel) {
        super.copyFrom(randomForestModel);
        this.splitRule = randomForestModel.splitRule;
        this.trees = randomForestModel.trees;
        this.numSubsetFeatures = randomForestModel.numSubsetFeatures;
        this.samplingRate = randomForestModel.samplingRate;
        this.maxDepth = randomForestModel.maxDepth;
        this.maxNodes = randomForestModel.maxNodes;
        this.minLeaves = randomForestModel.minLeaves;
        // The tree array is shared by reference, so both models point at the same trees.
        this.classificationTreeModels = randomForestModel.classificationTreeModels;
        this.minInfoGain = randomForestModel.minInfoGain;
    }

    @Override
    public void buildBy(InputStream inputStream) throws IOException {
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(CartNode.class, new CartNodeGsonDeserializer())
                .create();
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        // Parsing into getClass() reads a subclass as its own runtime type, and the parsed
        // instance exists only to be copied into this one.
        RandomForestClassificationModel model = gson.fromJson(reader, getClass());
        copyFrom(model);
    }

    public String getSplitRule() {
        return splitRule;
    }

    public void setSplitRule(String splitRule) {
        this.splitRule = splitRule;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public int getMaxNodes() {
        return maxNodes;
    }

    public void setMaxNodes(int maxNodes) {
        this.maxNodes = maxNodes;
    }

    public int getMinLeaves() {
        return minLeaves;
    }

    public void setMinLeaves(int minLeaves) {
        this.minLeaves = minLeaves;
    }

    public int getNumSubsetFeatures() {
        return numSubsetFeatures;
    }

    public void setNumSubsetFeatures(int numSubsetFeatures) {
        this.numSubsetFeatures = numSubsetFeatures;
    }

    public int getTrees() {
        return trees;
    }

    public void setTrees(int trees) {
        this.trees = trees;
    }

    public double getSamplingRate() {
        return samplingRate;
    }

    public void setSamplingRate(double samplingRate) {
        this.samplingRate = samplingRate;
    }

    public ClassificationTreeModel[] getClassificationTreeModels() {
        return classificationTreeModels;
    }

    public void setClassificationTreeModels(ClassificationTreeModel[] classificationTreeModels) {
        this.classificationTreeModels = classificationTreeModels;
    }

    public double getMinInfoGain() {
        return minInfoGain;
    }

    public void setMinInfoGain(double minInfoGain) {
        this.minInfoGain = minInfoGain;
    }

    @Override
    protected Object predict(double[] vector, double[] posteriori) {
        // The loop below only adds to posteriori, so any values the caller left in it must be
        // cleared first.
        Arrays.fill(posteriori, 0.0);

        // A single scratch array is reused for every tree, and each leaf fills it in turn.
        double[] prob = new double[labels.length];
        for (ClassificationTreeModel model : classificationTreeModels) {
            DecisionNode leaf = (DecisionNode) model.root.predict(vector);
            leaf.posteriori(prob);
            for (int i = 0; i < labels.length; i++) {
                // A NaN weight counts as 1. For example, trees with weights 2 and NaN whose leaves
                // give {0.6,0.4} and {0.2,0.8} sum to {1.4,1.6}.
                double w = model.weight;
                if (Double.isNaN(w)) {
                    w = 1.0;
                }
                posteriori[i] += w * prob[i];
            }
        }
        // unitize1 divides every entry by their absolute sum, so {1.4,1.6} becomes about
        // {0.467,0.533}, which picks labels[1].
        MathEx.unitize1(posteriori);
        return labels[MathEx.whichMax(posteriori)];
    }

    /**
     * A holder for one tree of the forest, with a public no-argument constructor so Gson can
     * create it.
     */
    public static class ClassificationTreeModel {
        protected CartNode root;
        /**
         * If the JSON omits it, weight keeps the Java default of 0.0, and that tree then adds
         * nothing to the vote.
         */
        protected double weight;

        public ClassificationTreeModel() {

        }

        public CartNode getRoot() {
            return root;
        }

        public void setRoot(CartNode root) {
            this.root = root;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }
    }
}
