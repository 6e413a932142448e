/*
 * Turns selected numeric features into bucket indexes. transform reads each column listed in
 * featureIndexes, rejects values that are not Number, and passes the double value to getBinning
 * with that feature's split boundaries. bucketSplits holds either one row shared by all features
 * or one row per feature. setBucketSplits requires every row to have at least three boundaries.
 */
package org.gardavan.sengee.op.model.discretization;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.model.AbstractTransformerModel;
import org.gardavan.sengee.model.ModelCategory;

public class BucketModel extends AbstractTransformerModel<BucketModel> {
    public static final String MODEL_NAME = "bucketModel";

    /**
     * The bucket splits, the length of splits must be greater than 2
     */
    protected double[][] bucketSplits;

    public BucketModel(String name) {
        super(name);
        modelCategory = ModelCategory.TRANSFORMATION;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(BucketModel bucketModel) {
        super.copyFrom(bucketModel);
        this.bucketSplits = bucketModel.bucketSplits;
    }

    public Object[] transform(Object[] objects) {
        // The output holds only the selected features, in featureIndexes order, not the whole
        // input row.
        Object[] out = new Object[featureIndexes.length];
        double[] splits = bucketSplits[0];

        for (int i = 0; i < featureIndexes.length; i++) {
            // With more than one row, row i serves feature i, so there must be at least
            // featureIndexes.length rows.
            if (bucketSplits.length > 1) {
                splits = bucketSplits[i];
            }
            Object o = objects[featureIndexes[i]];
            if (!(o instanceof Number)) {
                throw new SengeeRuntimeException(String.format("Unsupported type %s! Should be number type!",
                        o == null ? "null" : o.getClass().getName()));
            }
            Number n = (Number) o;
            out[i] = getBinning(n.doubleValue(), splits);
        }
        return out;
    }

    /**
     * Returns one less than the position of the first boundary above d, which assumes ascending
     * splits. With splits [0,10,20]: 5 gives 0, 15 gives 1, and 20 gives 1 because the last bucket
     * includes its upper edge. Both -3 and 25 give -1.
     */
    protected double getBinning(double d, double[] splits) {
        int i = 0;
        for (; i < splits.length; i++) {
            if (d < splits[i]) {
                return i - 1;
            }
        }
        if (d == splits[splits.length - 1]) {
            return splits.length - 2;
        }

        return -1;
    }

    public double[][] getBucketSplits() {
        return bucketSplits;
    }

    public void setBucketSplits(double[][] bucketSplits) {
        // At least three boundaries guarantee at least two buckets per feature. A row that is too
        // short rejects the whole array, and the old splits are kept.
        for (int i = 0; i < bucketSplits.length; i++) {
            if (bucketSplits[i].length < 3) {
                throw new IllegalArgumentException("Invalid splits number!");
            }
        }
        this.bucketSplits = bucketSplits;
    }
}
