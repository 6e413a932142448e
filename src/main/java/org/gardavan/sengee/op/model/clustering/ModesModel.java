/*
 * Holds a fitted clustering result for integer-coded data and assigns a query to the centroid with
 * the smallest Hamming distance, meaning the fewest differing positions. predict first converts
 * the double query vector to ints through SengeeRowSetUtils.toIntArray, because the centroids are
 * int arrays. k, maxIter and distortion are only stored, read back and copied.
 */
package org.gardavan.sengee.op.model.clustering;

import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.util.SengeeRowSetUtils;

import smile.math.distance.HammingDistance;

public class ModesModel extends AbstractEstimatorModel<ModesModel> {
    public static final String MODEL_NAME = "modesModel";

    /**
     * The number of clusters.
     */
    protected int k;
    /**
     * The maximum number of iterations.
     */
    protected int maxIter;
    /**
     * The distortion
     */
    protected double distortion;
    /**
     * The cluster centroids.
     */
    protected int[][] centroids;

    public ModesModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLUSTERING;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(ModesModel modesModel) {
        super.copyFrom(modesModel);
        k = modesModel.k;
        maxIter = modesModel.maxIter;
        distortion = modesModel.distortion;
        // The centroid array reference is shared with the source model.
        centroids = modesModel.centroids;
    }

    /**
     * For example, centroids [1,2,3] and [1,0,3] with v = [1,0,0] give distances 2 and 1, so the
     * label is 1. Ties keep the lower index. An empty centroid array returns 0.
     */
    protected Object predict(double[] vector, double[] posteriori) {
        double nearest = Double.MAX_VALUE;
        int label = 0;
        int[] v = SengeeRowSetUtils.toIntArray(vector);
        for (int i = 0; i < centroids.length; i++) {
            double dist = HammingDistance.d(centroids[i], v);
            if (dist < nearest) {
                nearest = dist;
                label = i;
            }
        }
        return label;
    }

    public int getK() {
        return k;
    }

    public void setK(int k) {
        this.k = k;
    }

    public int getMaxIter() {
        return maxIter;
    }

    public void setMaxIter(int maxIter) {
        this.maxIter = maxIter;
    }

    public double getDistortion() {
        return distortion;
    }

    public void setDistortion(double distortion) {
        this.distortion = distortion;
    }

    public int[][] getCentroids() {
        return centroids;
    }

    public void setCentroids(int[][] centroids) {
        this.centroids = centroids;
    }
}
