/*
 * A naive Bayes classifier built from per-label, per-feature Gaussian mixtures. For each label,
 * predict adds the log prior to the log density of every feature under that label's mixture. It
 * then turns these log scores into normalized probabilities using max subtraction and returns the
 * label with the highest probability. priori is indexed by label, and prob by [label][feature].
 */
package org.gardavan.sengee.op.model.classification;

import org.gardavan.sengee.model.AbstractEstimatorModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.distribution.GaussianAssembly;

import smile.math.MathEx;

public class NaiveBayesModel extends AbstractEstimatorModel<NaiveBayesModel> {

    public static final String MODEL_NAME = "naiveBayesModel";

    private double[] priori;
    private GaussianAssembly[][] prob;

    public NaiveBayesModel(String name) {
        super(name);
        modelCategory = ModelCategory.CLASSIFICATION;
        modelType = MODEL_NAME;
    }

    @Override
    public void copyFrom(NaiveBayesModel naiveBayesModel) {
        super.copyFrom(naiveBayesModel);
        this.priori = naiveBayesModel.priori;
        this.prob = naiveBayesModel.prob;
    }

    @Override
    protected Object predict(double[] vector, double[] posteriori) {
        if (vector.length != featureNames.length) {
            throw new IllegalArgumentException(String.format("Invalid input vector size: %d", vector.length));
        }

        for (int i = 0; i < labels.length; i++) {
            // A prior of 0 gives a log of -Infinity, so that label ends with probability 0
            // whenever another label has a finite score.
            double logprob = Math.log(priori[i]);
            for (int j = 0; j < featureNames.length; j++) {
                logprob += prob[i][j].getGaussianMixture().logp(vector[j]);
            }
            posteriori[i] = logprob;
        }

        double Z = 0.0;
        // Subtracting the largest log score keeps exp from underflowing to all zeros. For example,
        // scores {-1000,-1002} become {1, 0.135}, Z = 1.135, giving {0.881, 0.119}.
        double max = MathEx.max(posteriori);
        for (int i = 0; i < labels.length; i++) {
            posteriori[i] = Math.exp(posteriori[i] - max);
            Z += posteriori[i];
        }

        for (int i = 0; i < labels.length; i++) {
            posteriori[i] /= Z;
        }

        return labels[MathEx.whichMax(posteriori)];
    }

    public double[] getPriori() {
        return priori;
    }

    public void setPriori(double[] priori) {
        this.priori = priori;
    }

    public GaussianAssembly[][] getProb() {
        return prob;
    }

    public void setProb(GaussianAssembly[][] prob) {
        this.prob = prob;
    }


}
