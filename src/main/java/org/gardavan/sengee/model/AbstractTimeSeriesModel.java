/*
 * Base for time-series models that hold the observed values, an optional date per value and an
 * interval expression. The *WithForecast methods append values to a copy of the stored series, or
 * dates to a copy of the stored labels. The values come from the subclass's forecast(length), and
 * the dates are stepped forward from the last known label. When no labels are stored, every label
 * produced is the epoch date, Date(0).
 */
package org.gardavan.sengee.model;

import java.util.Date;

import org.gardavan.base.biztypes.TposExpression;

/**
 * 抽象时间序列模型
 *
 * @param <T>
 */
public abstract class AbstractTimeSeriesModel<T extends SengeeTimeSeriesModel>
		extends AbstractSengeeModel<T> implements SengeeTimeSeriesModel {

	protected double[] timeSeries;
	protected Date[] timeLabels;
	protected String timeInterval;

	public AbstractTimeSeriesModel(String name) {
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
		this.timeSeries = from.timeSeries();
		this.timeLabels = from.timeLabels();
		this.timeInterval = from.getTimeInterval();
	}

	@Override
	public double[] timeSeries() {
		return timeSeries;
	}

	/**
	 * 返回时间标签
	 *
	 * @return
	 */
	@Override
	public Date[] timeLabels() {
		if (timeLabels == null) {
			// Without stored labels, one epoch placeholder is made per stored value, so timeSeries
			// must be set.
			return buildDefaultTimeLabels(timeSeries.length);
		}
		return timeLabels;
	}

	/**
	 * 返回给定长度的时间序列
	 *
	 * @param length
	 * @return
	 */
	@Override
	public double[] timeSeriesWithForecast(int length) {
		// E.g. 10 stored values and length 3 give 13 slots, with the forecast copied in from
		// position 10.
		double[] vector = new double[timeSeries.length + length];
		System.arraycopy(timeSeries, 0, vector, 0, timeSeries.length);
		double[] forecast = forecast(length);
		System.arraycopy(forecast, 0, vector, timeSeries.length,
				forecast.length);
		return vector;
	}

	/**
	 * 返回带有预估结果的标签
	 *
	 * @param length
	 * @return
	 */
	@Override
	public Date[] timeLabelsWithForecast(int length) {
		if (timeLabels == null) {
			return buildDefaultTimeLabels(timeSeries.length + length);
		}
		Date[] labels = new Date[timeLabels.length + length];
		System.arraycopy(timeLabels, 0, labels, 0, timeLabels.length);
		Date[] forecastLabels = forecastLabels(length);
		System.arraycopy(forecastLabels, 0, labels, timeLabels.length,
				forecastLabels.length);
		return labels;
	}

	/**
	 * 构造默认时间标签
	 *
	 * @param length
	 * @return
	 */
	protected Date[] buildDefaultTimeLabels(int length) {
		Date[] labels = new Date[length];
		for (int i = 0; i < length; i++) {
			labels[i] = new Date(0);
		}
		return labels;
	}

	/**
	 * 预估标签
	 *
	 * @param length
	 * @return
	 */
	@Override
	public Date[] forecastLabels(int length) {
		if (timeLabels == null) {
			return buildDefaultTimeLabels(length);
		}
		Date[] labels = new Date[length];
		// Each new label is TposExpression.position applied to the previous one, starting from the
		// last stored label; with no interval, every forecast label repeats that last date.
		Date date = timeLabels[timeLabels.length - 1];
		for (int i = 0; i < length; i++) {
			if (timeInterval != null && !timeInterval.isEmpty()) {
				labels[i] = TposExpression.position(date, timeInterval);
			} else {
				labels[i] = date;
			}
			date = labels[i];
		}
		return labels;
	}

	@Override
	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setTimeLabels(Date[] timeLabels) {
		this.timeLabels = timeLabels;
	}

	public void setTimeSeries(double[] timeSeries) {
		this.timeSeries = timeSeries;
	}

}
