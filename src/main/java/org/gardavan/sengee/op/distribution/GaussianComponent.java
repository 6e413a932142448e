package org.gardavan.sengee.op.distribution;

import java.io.Serializable;

import smile.stat.distribution.GaussianDistribution;

/**
 * One weighted Gaussian of a GaussianAssembly, serialized with its distribution.
 */
public class GaussianComponent implements Serializable{

    /**
     * Weight of this component, passed as the priori of its Mixture.Component.
     */
    protected double priori;

    protected GaussianDistribution distribution;

    /**
     * @return the priori
     */
    public double getPriori() {
        return priori;
    }

    /**
     * @param priori
     *            the priori to set
     */
    public void setPriori(double priori) {
        this.priori = priori;
    }

    /**
     * @return the distribution
     */
    public GaussianDistribution getDistribution() {
        return distribution;
    }

    /**
     * @param distribution
     *            the distribution to set
     */
    public void setDistribution(GaussianDistribution distribution) {
        this.distribution = distribution;
    }
}
