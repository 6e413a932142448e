/*
 * Adds a numbers-only flag and output column names to the base model; Gson writes and reads both,
 * and copyFrom carries them over after the base fields.
 */
package org.gardavan.sengee.model;

/**
 * 抽象变换模型
 *
 * @param <T>
 */
public abstract class AbstractTransformerModel<T extends SengeeTransformerModel>
		extends AbstractSengeeModel<T> implements SengeeTransformerModel {

	protected boolean onlyNumberFeatures;
	protected String[] outputColumns;

	public AbstractTransformerModel(String name) {
		super(name);
	}

	/**
	 * 复制本对象机器属性
	 *
	 * @param from
	 */
	@Override
	public void copyFrom(T from) {
		super.copyFrom(from);
		// buildBy fills this instance only through copyFrom, so a transformer setting left out
		// here is lost on reading.
		this.onlyNumberFeatures = from.isOnlyNumberFeatures();
		this.outputColumns = from.getOutputColumns();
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
