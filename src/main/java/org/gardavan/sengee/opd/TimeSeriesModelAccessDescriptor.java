/*
 * Exposes the model category and feature names of a time-series model.
 */
package org.gardavan.sengee.opd;

import org.gardavan.sengee.model.ModelCategory;

public interface TimeSeriesModelAccessDescriptor {

    ModelCategory getModelCategory();

    String[] getFeatureNames();
}
