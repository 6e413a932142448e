package org.gardavan.sengee.model;

/**
 * 模型类别
 *
 */
public enum ModelCategory {

	/**
	 * 多模块协同
	 */
	MULTIMODULAR,

	/**
	 * 计算机视觉
	 */
	COMPUTERVISION,

	/**
	 * 自然语言处理
	 */
	NLP,

	/**
	 * 自然语音处理
	 */
	AUDIO,

	/**
	 * 转换
	 */
	TRANSFORMATION,

	/**
	 * 回归分析
	 */
	REGRESSION,

	/**
	 * 分类分析
	 */
	CLASSIFICATION,

	/**
	 * 聚类算法
	 */
	CLUSTERING,

	/**
	 * 时间序列
	 */
	TIMESERIES,

	/**
	 * 相关性分析
	 */
	CORRELATION,

	/**
	 * 强化学习
	 */
	REINFORCEMENT,

	/**
	 * 其它
	 */
	OTHER

}
