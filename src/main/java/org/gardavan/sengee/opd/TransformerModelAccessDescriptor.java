/*
 * Exposes a transformer model's category, feature names, output columns and whether only numeric
 * features are accepted.
 */
package org.gardavan.sengee.opd;

import org.gardavan.sengee.model.ModelCategory;

public interface TransformerModelAccessDescriptor {

    ModelCategory getModelCategory();

    String[] getFeatureNames();

    boolean isOnlyNumberFeatures();

    String[] getOutputColumns();
}
