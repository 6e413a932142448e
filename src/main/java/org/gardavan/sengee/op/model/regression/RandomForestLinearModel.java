/*
 * Holds a random forest regression result: an array of trees, each paired with its evaluation
 * metrics, plus the tree-growing settings. predict sends the vector down every tree and averages
 * the outputs of the nodes reached. buildBy restores the whole model from UTF-8 JSON into a
 * temporary instance with Gson, then copies its fields into this instance through copyFrom. The
 * settings maxDepth, maxLeaves, minLeaves and numSubsetFeatures are only stored, read back and
 * copied.
 */
package org.gardavan.sengee.op.model.regression;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.json.CartNodeGsonDeserializer;
import org.gardavan.sengee.op.tree.cart.CartNode;
import org.gardavan.sengee.op.tree.cart.RegressionNode;

public class RandomForestLinearModel extends AbstractEstimatorModel<RandomForestLinearModel> {
    public static final String MODEL_NAME = "randomForestLinearModel";

    /**
     * Maximum tree depth.
     */
    protected int maxDepth;
    /**
     * Maximum tree leaf nodes
     */
    protected int maxLeaves;
    /**
     * Minimum leaf size
     */
    protected int minLeaves;
    /**
     * Number of random selected features for best splitting when training a decision node
     */
    protected int numSubsetFeatures;
    /**
     * The trees of the forest with their metrics
     */
    protected RegressionTreeModel[] regressionTreeModels;

    public RandomForestLinearModel(String name) {
        super(name);
        modelCategory = ModelCategory.REGRESSION;
        modelType = MODEL_NAME;
        predictType = DataTypeName.Double;
    }

    @Override
    public void copyFrom(RandomForestLinearModel randomForestModel) {
        super.copyFrom(randomForestModel);
        numSubsetFeatures = randomForestModel.numSubsetFeatures;
        maxDepth = randomForestModel.maxDepth;
        maxLeaves = randomForestModel.maxLeaves;
        minLeaves = randomForestModel.minLeaves;
        // The tree array is shared by reference, which lets buildBy hand over the deserialized
        // trees without copying them.
        regressionTreeModels = randomForestModel.regressionTreeModels;
    }

    @Override
    public void buildBy(InputStream inputStream) throws IOException {
        // Each RegressionTree root is a CartNode, so every tree is rebuilt by
        // CartNodeGsonDeserializer, as in the classification forest.
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(CartNode.class, new CartNodeGsonDeserializer())
                .create();
        // The stream is decoded as UTF-8 whatever the platform default charset is.
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        // getClass() makes Gson build an instance of the runtime class. copyFrom then moves that
        // instance's fields into this object, so callers keep their own model reference.
        RandomForestLinearModel model = gson.fromJson(reader, getClass());
        copyFrom(model);
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public int getMaxLeaves() {
        return maxLeaves;
    }

    public void setMaxLeaves(int maxLeaves) {
        this.maxLeaves = maxLeaves;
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

    public RegressionTreeModel[] getRegressionTreeModels()  {
        return regressionTreeModels;
    }

    public void setRegressionTreeModels(RegressionTreeModel[] regressionTreeModels) {
        this.regressionTreeModels = regressionTreeModels;
    }

    /**
     * For example, three trees whose nodes output 2, 4 and 9 predict 15 / 3 = 5. An empty tree
     * array gives 0.0 / 0, which is NaN.
     */
    protected Object predict(double[] vector, double[] posteriori) {
        double y = 0.0;

        for (RegressionTreeModel model : getRegressionTreeModels()) {
            // The node returned by the root is cast to RegressionNode, so a tree that yields any
            // other node type throws ClassCastException here.
            RegressionNode regressionNode = (RegressionNode) model.getRegressionTree().getRoot().predict(vector);
            y += regressionNode.getOutput();
        }

        return y / getRegressionTreeModels().length;
    }

    /**
     * Pairs one tree with its evaluation metrics. Only the tree is read during prediction.
     */
    public static class RegressionTreeModel {
        protected RegressionTree regressionTree;
        protected RegressionMetrics regressionMetrics;

        public RegressionTree getRegressionTree() {
            return regressionTree;
        }

        public void setRegressionTree(RegressionTree regressionTree) {
            this.regressionTree = regressionTree;
        }

        public RegressionMetrics getRegressionMetrics() {
            return regressionMetrics;
        }

        public void setRegressionMetrics(RegressionMetrics regressionMetrics) {
            this.regressionMetrics = regressionMetrics;
        }
    }
}
