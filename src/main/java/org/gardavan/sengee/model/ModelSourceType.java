package org.gardavan.sengee.model;

/**
 * 模型源类型
 *
 */
public enum ModelSourceType {

	/**
	 * 内部
	 */
	INTERNAL,

	/**
	 * 外部
	 */
	EXTERNAL

}
