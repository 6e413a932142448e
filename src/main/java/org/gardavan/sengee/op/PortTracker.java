/*
 * A read-only view of one port's name, packet, processed and peak cached counts, input and output
 * rates, and feature states.
 */
package org.gardavan.sengee.op;

import java.util.Set;

import org.gardavan.sengee.state.FeatureState;

public interface PortTracker {

	public String getName();

	public long getPacketCount();

	public long getProcessedCount();

	public long getMaxCachedCount();

	public double getInputRate();

	public double getOutputRate();

	public Set<FeatureState> getFeatureStates();
}
