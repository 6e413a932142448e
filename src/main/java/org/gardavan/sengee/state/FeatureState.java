package org.gardavan.sengee.state;

import java.io.Serializable;

import org.gardavan.base.types.DataType;

/**
 * Read-only view of one named, typed feature value; this interface declares no setters.
 */
public interface FeatureState {
    /**
     * Gets the name of the feature.
     *
     * @return the name of the feature.
     */
    String getName();

    /**
     * Gets the type of the feature.
     *
     * @return the type of the feature.
     */
    DataType getType();

    /**
     * Gets the value of the feature.
     *
     * @return the value of the feature.
     */
    Serializable getValue();
}
