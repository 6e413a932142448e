package org.gardavan.sengee.model;

import java.util.Date;

/**
 * 时间序列模型
 *
 */
public interface SengeeTimeSeriesModel extends SengeeModel {

	/**
	 * 返回时间间隔
	 *
	 * @return
	 */
	String getTimeInterval();

	/**
	 * 返回时间序列
	 *
	 * @return
	 */
	double[] timeSeries();

	/**
	 * 返回时间标签
	 *
	 * @return
	 */
	Date[] timeLabels();

	/**
	 * 返回给定长度的时间序列
	 *
	 * @param length
	 * @return
	 */
	double[] timeSeriesWithForecast(int length);

	/**
	 * 返回带有预估结果的标签
	 *
	 * @param length
	 * @return
	 */
	Date[] timeLabelsWithForecast(int length);

	/**
	 * 返回预估结果
	 *
	 * @param length
	 * @return
	 */
	double[] forecast(int length);

	/**
	 * 预估标签
	 *
	 * @param length
	 * @return
	 */
	Date[] forecastLabels(int length);

}
