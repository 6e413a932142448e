package org.gardavan.sengee.model;

import org.gardavan.base.types.DataTypeName;

/**
 * Descriptor of an estimator model (classification, regression...): the type it predicts and,
 * for a nominal prediction, its labels.
 */
public class EstimatorModelDescriptor extends ModelDescriptor {

	/**
	 * Mirror the two fields of AbstractEstimatorModel.
	 */
	protected DataTypeName predictType;
	protected String[] labels;

	public DataTypeName getPredictType() {
		return predictType;
	}

	public void setPredictType(DataTypeName predictType) {
		this.predictType = predictType;
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

}
