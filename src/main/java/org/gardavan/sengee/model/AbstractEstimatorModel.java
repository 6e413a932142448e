/*
 * Base for estimators that predict from a table row. predict(Object[], double[]) picks the bound
 * feature columns out of the row and turns each into a double. It hands that vector to the
 * subclass's predict(double[], double[]) and converts the raw answer to predictType. copyFrom
 * extends the parent copy with predictType and labels, so buildBy restores them as well.
 */
package org.gardavan.sengee.model;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;

/**
 * 抽象预估模型
 *
 * @param <T>
 */
public abstract class AbstractEstimatorModel<T extends SengeeEstimatorModel>
		extends AbstractSengeeModel<T> implements SengeeEstimatorModel {

	protected DataTypeName predictType;
	protected String[] labels;

	public AbstractEstimatorModel(String name) {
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
		this.predictType = from.getPredictType();
		this.labels = from.getLabels();
	}

	@Override
	public DataTypeName getPredictType() {
		return predictType;
	}

	public void setPredictType(DataTypeName predictType) {
		this.predictType = predictType;
	}

	@Override
	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	/**
	 * 将字符串类型的预估值转换为相应其他类型
	 *
	 * @param data
	 * @return
	 */
	public Object convert2Label(String data) {
		if (predictType == null) {
			return data;
		}
		return DataTypeUtils.createObject(data, predictType, null);
	}

	/**
	 * 作预估
	 *
	 * @param row
	 * @param posteriori
	 * @return
	 */
	@Override
	public Object predict(Object[] row, double[] posteriori) {
		// toVector reads featureIndexes, which only bindFeatures fills, so features must be bound
		// before the first prediction.
		double[] vector = toVector(row);
		return DataTypeUtils.convertTo(predict(vector, posteriori), predictType,
				null);
	}

	/**
	 * 将给定的行数据转换为浮点向量
	 *
	 * @param row
	 * @return
	 */
	protected double[] toVector(Object[] row) {
		// Vector entry i comes from column featureIndexes[i]; e.g. indexes {3, 0} give the vector
		// {row[3], row[0]}, each converted to double.
		double[] vector = new double[featureIndexes.length];
		for (int i = 0; i < featureIndexes.length; i++) {
			vector[i] = DataTypeUtils.convert2Double(row[featureIndexes[i]],
					null);
		}
		return vector;
	}

	/**
	 * 作预估
	 *
	 * @param vector
	 * @param posteriori
	 * @return
	 */
	protected abstract Object predict(double[] vector, double[] posteriori);

}
