/*
 * Holds a density-based clustering result: a KD-tree over the training points, each point's
 * cluster index, a search radius and a minimum neighbor count. predict gathers the stored points
 * within the radius of the query. It labels the query an outlier when there are too few of them;
 * otherwise it takes a majority vote over the neighbors' cluster indexes. Training points marked
 * with Integer.MAX_VALUE in nodeLableIndexes count as outlier votes.
 */
package org.gardavan.sengee.op.model.clustering;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;

import smile.math.MathEx;
import smile.neighbor.KDTree;
import smile.neighbor.Neighbor;

public class DBSCANModel extends AbstractEstimatorModel<DBSCANModel> {
    public static final String MODEL_NAME = "DBSCANModel";

    /**
     * The string form of Integer.MAX_VALUE, the same sentinel that marks outlier points in
     * nodeLableIndexes. Outliers are returned as this String, while cluster members are returned
     * as labels[y].
     */
    protected String OUTLIER = String.valueOf(Integer.MAX_VALUE);

    /**
     * The minimum number of neighbors within the radius.
     */
    protected int minPts;
    /**
     * Neighborhood radius.
     */
    protected double radius;
    /**
     * KDTree for range searches of neighbors.
     */
    protected KDTree<double[]> kdTree;
    /**
     * The label index of each node
     */
    protected int[] nodeLableIndexes;

    public DBSCANModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLUSTERING;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(DBSCANModel dbScanModel) {
        super.copyFrom(dbScanModel);
        OUTLIER = dbScanModel.OUTLIER;
        minPts = dbScanModel.minPts;
        radius = dbScanModel.radius;
        kdTree = dbScanModel.kdTree;
        // The tree and index array are shared with the source by reference.
        nodeLableIndexes = dbScanModel.nodeLableIndexes;
    }

    protected Object predict(double[] vector, double[] posteriori) {
        List<Neighbor<double[], double[]>> neighbors = new ArrayList<>();
        // Fills neighbors with every stored point within radius of vector. neighbor.index then
        // indexes nodeLableIndexes, so that array must follow the tree's point order.
        kdTree.search(vector, radius, neighbors);

        // With fewer than minPts neighbors, this path returns the OUTLIER string.
        if (neighbors.size() < minPts) {
            return OUTLIER;
        } else {
            // The extra slot at labels.length counts outlier neighbors. For example, with 3 labels
            // and neighbor indexes 0, MAX, MAX, count becomes [1,0,0,2], whichMax gives 3, and the
            // result is OUTLIER.
            int[] count = new int[labels.length + 1];
            for (Neighbor<double[], double[]> neighbor : neighbors) {
                int yi = nodeLableIndexes[neighbor.index];
                // Remapping the sentinel keeps the array index in range.
                if (yi == Integer.MAX_VALUE) {
                    yi = labels.length;
                }
                count[yi]++;
            }

            int y = MathEx.whichMax(count);
            return y == labels.length ? OUTLIER : labels[y];
        }
    }

    public String getOUTLIER() {
        return OUTLIER;
    }

    public void setOUTLIER(String OUTLIER) {
        this.OUTLIER = OUTLIER;
    }

    public int getMinPts() {
        return minPts;
    }

    public void setMinPts(int minPts) {
        this.minPts = minPts;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public KDTree<double[]> getKdTree() {
        return kdTree;
    }

    public void setKdTree(KDTree<double[]> kdTree) {
        this.kdTree = kdTree;
    }

    public int[] getNodeLableIndexes() {
        return nodeLableIndexes;
    }

    public void setNodeLableIndexes(int[] nodeLableIndexes) {
        this.nodeLableIndexes = nodeLableIndexes;
    }
}
