package org.gardavan.sengee.model;

/**
 * 抽象变换模型
 *
 * @param <T>
 */
public abstract class AbstractTransformerModel<T extends SengeeTransformerModel>
		extends AbstractSengeeModel<T> implements SengeeTransformerModel {

	/**
	 * copyFrom is not overridden here, so buildBy restores neither field unless a subclass copies
	 * them.
	 */
	protected boolean onlyNumberFeatures;
	protected String[] outputColumns;

	public AbstractTransformerModel(String name) {
		super(name);
	}

	@Override
	public boolean isOnlyNumberFeatures() {
		return onlyNumberFeatures;
	}

	public void setOnlyNumberFeatures(boolean onlyNumberFeatures) {
		this.onlyNumberFeatures = onlyNumberFeatures;
	}

	@Override
	public String[] getOutputColumns() {
		return outputColumns;
	}

	public void setOutputColumns(String[] outputColumns) {
		this.outputColumns = outputColumns;
	}

}
