/*
 * A read-only view of an operator's task id, operator id and feature states.
 */
package org.gardavan.sengee.op;

import java.util.Set;

import org.gardavan.sengee.state.FeatureState;

public interface OperatorSnapshot {
	public String getTaskId();

	public String getOperatorId();

	public Set<FeatureState> getFeatureStates();
}
