/*
 * Rebuilds a tree of CART nodes from Gson JSON, choosing the node class from the "type" string.
 * Nominal, ordinal and regression readers recurse into "trueChild" and "falseChild", so a whole
 * subtree is read depth-first from one object. Decision nodes read no children and end a branch.
 * Every reader first fills the shared size, score, deviance and feature fields through
 * deserializeCartNode, then adds its own fields.
 */
package org.gardavan.sengee.op.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.gardavan.sengee.op.tree.cart.CartNode;
import org.gardavan.sengee.op.tree.cart.CartTreeNode;
import org.gardavan.sengee.op.tree.cart.DecisionNode;
import org.gardavan.sengee.op.tree.cart.NominalNode;
import org.gardavan.sengee.op.tree.cart.OrdinalNode;
import org.gardavan.sengee.op.tree.cart.RegressionNode;

/**
 * Json deserializer of smile cart node
 * 
 *
 */
public class CartNodeGsonDeserializer implements JsonDeserializer<CartNode> {

    @Override
    public CartNode deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        // An element that is not a JSON object fails this cast with ClassCastException.
        return deserialize((JsonObject) jsonElement);
    }

    protected CartNode deserialize(JsonObject jsonObject) {
        // A missing "type" key makes get return null, so getAsString throws NullPointerException.
        String nodeType = jsonObject.get("type").getAsString();
        switch (nodeType) {
        case "decision":
            return deserializeDecisionNode(jsonObject);

        case "nominal":
            return deserializeNominalNode(jsonObject);

        case "ordinal":
            return deserializeOrdinalNode(jsonObject);

        case "regression":
            return deserializeRegressionNode(jsonObject);

        default:
            // Any other type string aborts the whole parse, including every parent node above it.
            throw new UnsupportedOperationException(
                    "Unsupported node type!");
        }
    }

    protected void deserializeCartNode(JsonObject jo,
            CartTreeNode cartTreeNode) {
        // All four keys are required; a missing one throws NullPointerException.
        cartTreeNode.setSize(jo.get("size").getAsInt());
        cartTreeNode.setScore(jo.get("score").getAsDouble());
        cartTreeNode.setDeviance(jo.get("deviance").getAsDouble());
        cartTreeNode.setFeature(jo.get("feature").getAsInt());
    }

    protected DecisionNode deserializeDecisionNode(JsonObject jo) {
        DecisionNode decisionNode = new DecisionNode();
        deserializeCartNode(jo, decisionNode);
        // Decision output is read as an int, while regression output below is a double.
        decisionNode.setOutput(jo.get("output").getAsInt());
        // The class counts are copied one by one: [3,5] gives int[]{3,5}, and an empty array gives
        // an empty int[].
        JsonArray ja = jo.get("count").getAsJsonArray();
        int[] count = new int[ja.size()];
        for (int i = 0; i < ja.size(); i++) {
            count[i] = ja.get(i).getAsInt();
        }
        decisionNode.setCount(count);
        return decisionNode;
    }

    protected NominalNode deserializeNominalNode(JsonObject jo) {
        NominalNode nominalNode = new NominalNode();
        deserializeCartNode(jo, nominalNode);
        nominalNode.setValue(jo.get("value").getAsInt());
        // getAsJsonObject returns null for an absent key, which leaves the child unset; a present
        // non-object value fails the cast.
        JsonObject trueChild = jo.getAsJsonObject("trueChild");
        if (trueChild != null) {
            // The cast always holds because every reader builds a node that deserializeCartNode
            // accepts as a CartTreeNode.
            nominalNode.setTrueChild((CartTreeNode) deserialize(trueChild));
        }

        JsonObject falseChild = jo.getAsJsonObject("falseChild");
        if (falseChild != null) {
            nominalNode.setFalseChild((CartTreeNode) deserialize(falseChild));
        }
        return nominalNode;
    }

    protected OrdinalNode deserializeOrdinalNode(JsonObject jo) {
        OrdinalNode ordinalNode = new OrdinalNode();
        deserializeCartNode(jo, ordinalNode);
        // The ordinal split value is a double, unlike the int value of nominal nodes.
        ordinalNode.setValue(jo.get("value").getAsDouble());
        JsonObject trueChild = jo.getAsJsonObject("trueChild");
        if (trueChild != null) {
            ordinalNode.setTrueChild((CartTreeNode) deserialize(trueChild));
        }

        JsonObject falseChild = jo.getAsJsonObject("falseChild");
        if (falseChild != null) {
            ordinalNode.setFalseChild((CartTreeNode) deserialize(falseChild));
        }
        return ordinalNode;
    }

    protected RegressionNode deserializeRegressionNode(JsonObject jo) {
        RegressionNode regressionNode = new RegressionNode();
        deserializeCartNode(jo, regressionNode);
        // mean, output and rss are all required for regression nodes.
        regressionNode.setMean(jo.get("mean").getAsDouble());
        regressionNode.setOutput(jo.get("output").getAsDouble());
        regressionNode.setRss(jo.get("rss").getAsDouble());
        JsonObject trueChild = jo.getAsJsonObject("trueChild");
        if (trueChild != null) {
            regressionNode.setTrueChild((CartTreeNode) deserialize(trueChild));
        }

        JsonObject falseChild = jo.getAsJsonObject("falseChild");
        if (falseChild != null) {
            regressionNode.setFalseChild((CartTreeNode) deserialize(falseChild));
        }
        return regressionNode;
    }
}
