/*
 * A logistic regression classifier that only predicts from stored coefficients. predict takes the
 * binomial path when k is 2 and the multinomial path for any other k. The binomial path applies a
 * sigmoid to one coefficient row. The multinomial path scores k-1 rows, fixes the last class at
 * score 0 and applies softmax. Each coefficient row holds one weight per feature followed by an
 * intercept, which dot reads from the end. lambda, tolerance, maxIter and regularFactor are stored
 * and copied but not used by prediction.
 */
package org.gardavan.sengee.op.model.classification;

import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;

import smile.math.MathEx;

public class LogisticRegressionModel extends AbstractEstimatorModel<LogisticRegressionModel> {

    public static final String MODEL_NAME = "logisticRegressionModel";

    protected int k;
    /**
     * The negative and zero defaults stay in place until a setter or copyFrom replaces them.
     */
    protected double lambda = -1.0;
    protected double tolerance = -1.0;
    protected double maxIter = 0;
    protected double regularFactor = -1.0;
    protected double[][] coefficients;

    public LogisticRegressionModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLASSIFICATION;
        modelType = MODEL_NAME;
    }

    /**
     * w must have x.length + 1 entries because the last one is the intercept that seeds the sum.
     * For example, x={2,3} and w={0.5,1,-1} give -1 + 1 + 3 = 3.
     */
    private static double dot(double[] x, double[] w) {
        double dot = w[x.length];
        for (int i = 0; i < x.length; i++) {
            dot += x[i] * w[i];
        }
        return dot;
    }

    @Override
    public void copyFrom(LogisticRegressionModel logisticRegressionModel) {
        super.copyFrom(logisticRegressionModel);
        this.k = logisticRegressionModel.k;
        this.lambda = logisticRegressionModel.lambda;
        this.tolerance = logisticRegressionModel.tolerance;
        this.maxIter = logisticRegressionModel.maxIter;
        this.regularFactor = logisticRegressionModel.regularFactor;
        this.coefficients = logisticRegressionModel.coefficients;
    }

    public int getK() {
        return k;
    }

    public void setK(int k) {
        this.k = k;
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

    public double[][] getCoefficients() {
        return coefficients;
    }

    public void setCoefficients(double[][] coefficients) {
        this.coefficients = coefficients;
    }

    @Override
    protected Object predict(double[] vector, double[] posteriori) {
        // Only k exactly 2 takes the sigmoid path, so any other value, including 1, goes to
        // multinomialPredict.
        if (getK() == 2) {
            return binomialPredict(vector, posteriori);
        } else {
            return multinomialPredict(vector, posteriori);
        }
    }

    protected Object binomialPredict(double[] v, double[] posteriori) {
        // A score of 0 gives f = 0.5. Because the test is f < 0.5, that tie picks labels[1].
        double f = 1.0 / (1.0 + Math.exp(-dot(v, getCoefficients()[0])));
        posteriori[0] = 1.0 - f;
        posteriori[1] = f;
        return getLabels()[f < 0.5 ? 0 : 1];
    }

    protected Object multinomialPredict(double[] v, double[] posteriori) {
        // Only the multinomial path checks the vector length against featureNames. The binomial
        // path relies on the coefficient row length alone.
        if (v.length != this.featureNames.length) {
            throw new IllegalArgumentException(String.format("Invalid input vector size: %d, expected: %d", v.length, this.featureNames.length));
        }

        int k = getK();
        // The last class acts as the reference with a fixed score of 0, and posteriori must hold
        // at least k entries. For example, with k=3 and scores {2,1}, softmax of {2,1,0} gives
        // about {0.665,0.245,0.090}.
        posteriori[k - 1] = 0;
        for (int i = 0; i < k - 1; i++) {
            posteriori[i] = dot(v, getCoefficients()[i]);
        }

        // Softmax rewrites posteriori in place, and the label is then chosen from the largest of
        // the normalized values.
        MathEx.softmax(posteriori);
        return getLabels()[MathEx.whichMax(posteriori)];
    }
}
