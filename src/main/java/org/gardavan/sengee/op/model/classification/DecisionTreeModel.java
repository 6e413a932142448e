/*
 * A classification model backed by a single CART tree. buildBy parses the model's JSON with a Gson
 * instance that sends CartNode values through CartNodeGsonDeserializer and has special
 * floating-point values enabled. copyFrom then moves the parsed fields into this instance, so the
 * parsed object serves only as a carrier. predict walks the tree from root to a leaf for the input
 * vector, fills the caller's posteriori array from that leaf, and maps the leaf's output index to
 * a label. The split settings travel with the tree but are not read by predict.
 */
package org.gardavan.sengee.op.model.classification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.json.CartNodeGsonDeserializer;
import org.gardavan.sengee.op.tree.cart.CartNode;
import org.gardavan.sengee.op.tree.cart.DecisionNode;

public class DecisionTreeModel extends AbstractEstimatorModel<DecisionTreeModel> {

    public static final String MODEL_NAME = "decisionTreeModel";

    protected String splitRule;

    protected int maxDepth;

    protected int maxNodes;

    protected int minLeaves;

    protected double minInfoGain;

    protected CartNode root;

    public DecisionTreeModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLASSIFICATION;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(DecisionTreeModel decisionTreeModel) {
        super.copyFrom(decisionTreeModel);
        // Plain reference assignment, so after copying both models share the same tree nodes.
        this.root = decisionTreeModel.root;
        this.splitRule = decisionTreeModel.splitRule;
        this.maxDepth = decisionTreeModel.maxDepth;
        this.maxNodes = decisionTreeModel.maxNodes;
        this.minLeaves = decisionTreeModel.minLeaves;
        this.minInfoGain = decisionTreeModel.minInfoGain;
    }

    @Override
    public void buildBy(InputStream inputStream) throws IOException {
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .registerTypeAdapter(CartNode.class, new CartNodeGsonDeserializer())
                .create();
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        // Parsing into getClass() rather than a fixed class means a subclass is read as its own
        // runtime type before its fields are copied into this instance.
        DecisionTreeModel model = gson.fromJson(reader, getClass());
        copyFrom(model);
    }

    public CartNode getRoot() {
        return root;
    }

    public void setRoot(CartNode root) {
        this.root = root;
    }

    @Override
    protected Object predict(double[] vector, double[] posteriori) {
        // root must already be set, either by buildBy or setRoot, before predicting. The cast
        // assumes every leaf the tree reaches is a DecisionNode.
        DecisionNode leaf = (DecisionNode) root.predict(vector);
        leaf.posteriori(posteriori);
        // The output is an index into labels. For example, an output of 1 with labels {"no","yes"}
        // returns "yes".
        int y = leaf.getOutput();
        return labels[y];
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

    public double getMinInfoGain() {
        return minInfoGain;
    }

    public void setMinInfoGain(double minInfoGain) {
        this.minInfoGain = minInfoGain;
    }
}
