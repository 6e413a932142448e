package org.gardavan.sengee.model;

/**
 * 变换模型
 *
 */
public interface SengeeTransformerModel extends SengeeModel {

	/**
	 * 是否只使用数值类特征
	 *
	 * @return
	 */
	boolean isOnlyNumberFeatures();

	/**
	 * 输出列
	 *
	 * @return
	 */
	String[] getOutputColumns();

	/**
	 * 作转换
	 *
	 * @param row
	 * @return
	 */
	Object[] transform(Object[] row);

}
