/*
 * Read access to a model's category, its feature names, the data type it predicts and its label
 * values.
 */
package org.gardavan.sengee.opd;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.sengee.model.ModelCategory;

public interface EstimatorModelAccessDescriptor {

	public ModelCategory getModelCategory();

	public String[] getFeatureNames();

	public DataTypeName getPredictType();

	public Object[] getLabels();
}
