/*
 * Holds weighted Gaussian components and turns them into a Smile GaussianMixture on first request,
 * caching the result. The cached mixture is transient, so after Java deserialization it is null
 * and gets rebuilt from the components on the next call.
 */
package org.gardavan.sengee.op.distribution;

import java.io.Serializable;

import smile.stat.distribution.GaussianMixture;
import smile.stat.distribution.Mixture;

/**
 * Assembly of Guassian distributions.
 * 
 * 
 */
public class GaussianAssembly implements Serializable{
    
    protected GaussianComponent[] components;

    /**
     * Transient, so it is never serialized; getGaussianMixture recreates it from components.
     */
    protected transient GaussianMixture gaussianMixture;

    /**
     * @return the components
     */
    public GaussianComponent[] getComponents() {
        return components;
    }

    /**
     * @param components
     *            the components to set
     */
    public void setComponents(GaussianComponent[] components) {
        this.components = components;
    }

    /**
     * Synchronized so that concurrent first calls build the mixture only once.
     */
    public synchronized GaussianMixture getGaussianMixture() {
        if (gaussianMixture == null) {
            // A null components array fails here with NullPointerException.
            Mixture.Component[] comps = new Mixture.Component[components.length];
            for (int i = 0; i < components.length; i++) {
                // Each component's priori becomes the mixture weight for the distribution at the
                // same index.
                comps[i] = new Mixture.Component(components[i].priori,
                        components[i].distribution);
            }
            gaussianMixture = new GaussianMixture(comps);
        }
        return gaussianMixture;
    }
}
