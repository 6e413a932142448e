package org.gardavan.sengee.model;

/**
 * Descriptor of a transformer model: whether it uses only the number features, and the columns
 * it outputs.
 */
public class TransformerModelDescriptor extends ModelDescriptor {

	/**
	 * Mirror the two fields of AbstractTransformerModel.
	 */
	protected boolean onlyNumberFeatures;
	protected String[] outputColumns;

	public boolean isOnlyNumberFeatures() {
		return onlyNumberFeatures;
	}

	public void setOnlyNumberFeatures(boolean onlyNumberFeatures) {
		this.onlyNumberFeatures = onlyNumberFeatures;
	}

	public String[] getOutputColumns() {
		return outputColumns;
	}

	public void setOutputColumns(String[] outputColumns) {
		this.outputColumns = outputColumns;
	}

}
