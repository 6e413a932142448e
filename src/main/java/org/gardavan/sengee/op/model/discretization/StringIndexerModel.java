/*
 * Replaces string category values with their positions in per-feature label lists. setLabelsArray
 * stores the labels and rebuilds the transient valueMaps, with one value-to-index map per feature.
 * transform reads those maps, so labels must be set this way, as copyFrom does, before transform
 * runs.
 */
package org.gardavan.sengee.op.model.discretization;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.sengee.model.AbstractTransformerModel;
import org.gardavan.sengee.model.ModelCategory;

public class StringIndexerModel extends AbstractTransformerModel<StringIndexerModel> {
    public static final String MODEL_NAME = "stringIndexerModel";

    /**
     * The nominal labels
     */
    protected String[][] labelsArray;
    /**
     * The labels with index
     */
    protected transient Map<String, Object>[] valueMaps;

    public StringIndexerModel(String name) {
        super(name);
        modelCategory = ModelCategory.TRANSFORMATION;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(StringIndexerModel stringIndexerModel) {
        super.copyFrom(stringIndexerModel);
        // The value maps are transient, so they are rebuilt from the labels.
        setLabelsArray(stringIndexerModel.labelsArray);
    }

    /**
     * Overwrites the selected columns of the caller's array in place and returns that same array.
     * valueMaps[i] serves feature i. A value missing from the labels becomes null.
     */
    public Object[] transform(Object[] objects) {
        for (int i = 0; i < featureIndexes.length; i++) {
            Map<String, Object> valueMap = valueMaps[i];
            Object o = objects[featureIndexes[i]];
            objects[featureIndexes[i]] = valueMap.get(o);
        }
        return objects;
    }

    public String[][] getLabelsArray() {
        return labelsArray;
    }

    public void setLabelsArray(String[][] labelsArray) {
        this.labelsArray = labelsArray;
        buildValueMaps();
    }

    /**
     * Each label maps to its position in its row. When a label repeats, the later position wins:
     * ["a","b","a"] maps a to 2 and b to 1.
     */
    protected void buildValueMaps() {
        valueMaps = new Map[labelsArray.length];
        for (int i = 0; i < labelsArray.length; i++) {
            Map<String, Object> valueMap = new HashMap<>();
            for (int j = 0; j < labelsArray[i].length; j++) {
                valueMap.put(labelsArray[i][j], j);
            }
            valueMaps[i] = valueMap;
        }
    }

}
