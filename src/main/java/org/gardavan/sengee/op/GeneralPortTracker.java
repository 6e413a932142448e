/*
 * Serializable, mutable figures for one named port: packet and processed counts, peak cached
 * count, input and output rates, and feature states. The name must be non-empty at construction.
 * Every figure starts at zero, and setters overwrite it rather than add to it, so the caller works
 * out each value.
 */
package org.gardavan.sengee.op;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.state.FeatureState;

@SuppressWarnings("serial")
public class GeneralPortTracker implements PortTracker, Serializable {
	protected String name;

	protected long packetCount;

	protected long processedCount;

	/**
	 * Holds whatever peak the caller sets; nothing here compares it with the other counts.
	 */
	protected long maxCachedCount;

	/**
	 * The rates are plain doubles stored exactly as given, with no computation from the counts.
	 */
	protected double inputRate;

	protected double outputRate;

	protected Set<FeatureState> featureStates;

	public GeneralPortTracker(String name) {
		super();
		this.featureStates = new HashSet<>();
		// Validate.notEmpty rejects a null or empty name with the commons-lang3 exceptions before
		// the name is stored.
		Validate.notEmpty(name, "name is empty!");
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getPacketCount() {
		return packetCount;
	}

	public void setPacketCount(long packetCount) {
		this.packetCount = packetCount;
	}

	@Override
	public long getProcessedCount() {
		return processedCount;
	}

	public void setProcessedCount(long processedCount) {
		this.processedCount = processedCount;
	}

	@Override
	public long getMaxCachedCount() {
		return maxCachedCount;
	}

	public void setMaxCachedCount(long maxCachedCount) {
		this.maxCachedCount = maxCachedCount;
	}

	@Override
	public double getInputRate() {
		return inputRate;
	}

	public void setInputRate(double inputRate) {
		this.inputRate = inputRate;
	}

	@Override
	public double getOutputRate() {
		return outputRate;
	}

	public void setOutputRate(double outputRate) {
		this.outputRate = outputRate;
	}

	@Override
	public Set<FeatureState> getFeatureStates() {
		// Returns the held set itself, so additions by callers are kept in this tracker.
		return featureStates;
	}

	public void setFeatureStates(Set<FeatureState> featureStates) {
		this.featureStates = featureStates;
	}
}
