/*
 * Holds a fitted clustering result as a set of centroid vectors and assigns a query vector to its
 * nearest centroid. predict compares the query against every centroid through distance().
 * distance() builds the distance function from distanceName on its first call and caches it in a
 * transient field. After deserialization or copyFrom, that function is therefore rebuilt from the
 * name on the next prediction. k, maxNeighbor and distortion are only stored, read back and copied
 * here.
 */
package org.gardavan.sengee.op.model.clustering;

import java.io.Serializable;

import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;

import smile.math.MathEx;
import smile.math.distance.Distance;

public class CLARANSModel extends AbstractEstimatorModel<CLARANSModel> {
    public static final String MODEL_NAME = "CLARANSModel";

    /**
     * The number of clusters.
     */
    protected int k;
    /**
     * The maximum number of neighbors examined.
     */
    protected int maxNeighbor;
    /**
     * The name of the distance measure.
     */
    protected String distanceName;
    /**
     * The distortion, average upper limit distance of data points to the medoids.
     */
    protected double distortion;
    /**
     * The cluster centroids.
     */
    protected double[][] centroids;
    /**
     * The distance function, created lazily from distanceName
     */
    protected transient Distance<double[]> distance;

    public CLARANSModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLUSTERING;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(CLARANSModel claransModel) {
        super.copyFrom(claransModel);
        k = claransModel.k;
        maxNeighbor = claransModel.maxNeighbor;
        distanceName = claransModel.distanceName;
        distortion = claransModel.distortion;
        // The centroid array reference is shared with the source model, not cloned. The cached
        // distance function is not copied, so this instance builds its own from distanceName on
        // first use.
        centroids = claransModel.centroids;
    }

    /**
     * Returns the index of the first centroid with the strictly smallest distance, so ties keep
     * the earlier index. For example, distances 4, 1, 1 give label 1. An empty centroid array
     * returns 0.
     */
    protected Object predict(double[] vector, double[] posteriori) {
        // Starting at Double.MAX_VALUE lets any finite distance win the first comparison. If every
        // distance is NaN, no comparison succeeds and label stays 0.
        double nearest = Double.MAX_VALUE;
        int label = 0;

        for (int i = 0; i < centroids.length; i++) {
            double dist = distance(centroids[i], vector);
            if (dist < nearest) {
                nearest = dist;
                label = i;
            }
        }
        return label;
    }

    protected double distance(double[] x, double[] y) {
        // Lazy creation means a model restored without the transient function still works,
        // provided distanceName is supported.
        if (distance == null) {
            distance = createDistance();
        }
        return distance.apply(x, y);
    }

    /**
     * A null name, an empty name or "squaredDistance" all select squared Euclidean distance. Any
     * other name throws UnsupportedOperationException on the first distance call, not when the
     * name is set.
     */
    protected Distance<double[]> createDistance() {
        if (distanceName == null || distanceName.isEmpty()
                || distanceName.equals("squaredDistance")) {
            // The intersection cast makes the lambda instance Serializable as well as a Distance.
            return (Distance<double[]> & Serializable) (x, y) ->
            {
                return MathEx.squaredDistance(x, y);
            };
        } else {
            throw new UnsupportedOperationException(String.format("Unsupported distance name '%s'!", distanceName));
        }
    }

    public int getK() {
        return k;
    }

    public void setK(int k) {
        this.k = k;
    }

    public int getMaxNeighbor() {
        return maxNeighbor;
    }

    public void setMaxNeighbor(int maxNeighbor) {
        this.maxNeighbor = maxNeighbor;
    }

    public String getDistanceName() {
        return distanceName;
    }

    public void setDistanceName(String distanceName) {
        this.distanceName = distanceName;
    }

    public double getDistortion() {
        return distortion;
    }

    public void setDistortion(double distortion) {
        this.distortion = distortion;
    }

    public double[][] getCentroids() {
        return centroids;
    }

    public void setCentroids(double[][] centroids) {
        this.centroids = centroids;
    }
}
