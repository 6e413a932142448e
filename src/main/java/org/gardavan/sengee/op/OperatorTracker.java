/*
 * A read-only view of one operator's run within a task: its ids, alias, duration, running state
 * and error text, plus its port trackers and feature states.
 */
package org.gardavan.sengee.op;

import java.util.Set;

import org.gardavan.sengee.state.FeatureState;
import org.gardavan.wangee.job.RunningState;

public interface OperatorTracker {

	public String getTaskId();

	public String getOperatorId();

	public String getParentId();

	public String getOperatorAlias();

	public long getDuration();

	public RunningState getState();

	public String getErrorMessage();

	public Set<PortTracker> getPortTrackers();

	public Set<FeatureState> getFeatureStates();
}
