/*
 * Adds to the model descriptor the observed series, its optional per-point dates and the interval
 * expression, the same three values a time-series model carries and restores in copyFrom.
 */
package org.gardavan.sengee.model;

import java.util.Date;

/**
 * 时间序列模型描述符
 *
 */
public class TimeSeriesModelDescriptor extends ModelDescriptor {

	protected double[] timeSeries;
	protected Date[] timeLabels;
	protected String timeInterval;

	public double[] getTimeSeries() {
		return timeSeries;
	}

	public void setTimeSeries(double[] timeSeries) {
		this.timeSeries = timeSeries;
	}

	public Date[] getTimeLabels() {
		return timeLabels;
	}

	public void setTimeLabels(Date[] timeLabels) {
		this.timeLabels = timeLabels;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

}
