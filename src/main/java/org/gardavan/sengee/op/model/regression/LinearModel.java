/*
 * Holds a linear regression result and predicts a Double as the intercept plus the dot product of
 * the feature vector with the coefficients. toVector builds that vector from the row columns
 * listed in featureIndexes, converting each one to double through DataTypeUtils. lambda,
 * tolerance, maxIter and regularFactor are only stored, read back and copied; predict does not
 * read them.
 */
package org.gardavan.sengee.op.model.regression;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;

import smile.math.MathEx;

public class LinearModel extends AbstractEstimatorModel<LinearModel> {
    public static final String MODEL_NAME = "linearModel";

    /**
     * The coefficients.
     */
    protected double[] coefficients;
    /**
     * The intercept.
     */
    protected double intercept;
    /**
     * The shrinkage parameter.
     */
    protected double lambda = -1;

    /**
     * Like lambda, these start at -1 or 0 and take no part in prediction here.
     */
    protected double tolerance = -1;
    protected double maxIter = 0;

    protected double regularFactor = -1;

    public LinearModel(String name) {
        super(name);
        modelCategory = ModelCategory.REGRESSION;
        modelType = MODEL_NAME;
        predictType = DataTypeName.Double;
    }

    public double[] getCoefficients() {
        return coefficients;
    }

    public void setCoefficients(double[] coefficients) {
        this.coefficients = coefficients;
    }

    public double getIntercept() {
        return intercept;
    }

    public void setIntercept(double intercept) {
        this.intercept = intercept;
    }

    public double getLambda() {
        return lambda;
    }

    public void setLambda(double lambda) {
        this.lambda = lambda;
    }

    public double getTolerance() {
        return tolerance;
    }

    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    public double getMaxIter() {
        return maxIter;
    }

    public void setMaxIter(double maxIter) {
        this.maxIter = maxIter;
    }

    public double getRegularFactor() {
        return regularFactor;
    }

    public void setRegularFactor(double regularFactor) {
        this.regularFactor = regularFactor;
    }

    @Override
    public void copyFrom(LinearModel linearModel) {
        super.copyFrom(linearModel);
        // The coefficient array reference is shared with the source model.
        coefficients = linearModel.coefficients;
        intercept = linearModel.intercept;
        lambda = linearModel.lambda;
        tolerance = linearModel.tolerance;
        maxIter = linearModel.maxIter;
        regularFactor = linearModel.regularFactor;
    }

    protected Object predict(double[] vector, double[] posteriori) {
        // For example, intercept 1, coefficients [2,3] and vector [1,1] give 1 + 2 + 3 = 6. The
        // vector length must match the coefficient count.
        return intercept + MathEx.dot(vector, coefficients);
    }

    /**
     * Produces one entry per entry of featureIndexes, in that order, so its positions line up with
     * the coefficients. offset stays 0, so entry i comes from column featureIndexes[i].
     */
    protected double[] toVector(Object[] row) {
        double[] v = null;
        int offset = 0;
        v = new double[featureIndexes.length];
        for (int i = 0; i < featureIndexes.length; i++) {
            v[i + offset] = DataTypeUtils.convert2Double(row[featureIndexes[i]], null);
        }
        return v;
    }

}
