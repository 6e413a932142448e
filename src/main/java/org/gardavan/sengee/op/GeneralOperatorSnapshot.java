/*
 * A mutable OperatorSnapshot that holds a task id and an operator id, both checked non-empty at
 * construction. It also holds a set of feature states that starts empty and can be replaced as a
 * whole.
 */
package org.gardavan.sengee.op;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.state.FeatureState;

public class GeneralOperatorSnapshot implements OperatorSnapshot {
	protected String taskId;

	protected String operatorId;

	private Set<FeatureState> featureStates;

	public GeneralOperatorSnapshot(String taskId, String operatorId,
			String parentId) {
		super();
		this.featureStates = new HashSet<>();
		// Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
		// an empty string, so construction fails before either id is stored.
		Validate.notEmpty(taskId, "taskId is empty!");
		Validate.notEmpty(operatorId, "operatorId is empty!");
		this.taskId = taskId;
		this.operatorId = operatorId;
	}

	/**
	 * The first argument is stored as the task id, and null is passed for the parent id.
	 */
	public GeneralOperatorSnapshot(String jobInstanceId, String operatorId) {
		this(jobInstanceId, operatorId, null);
	}

	@Override
	public String getTaskId() {
		return taskId;
	}

	@Override
	public String getOperatorId() {
		return operatorId;
	}

	@Override
	public Set<FeatureState> getFeatureStates() {
		// Returns the held set itself, so changes made by callers change this snapshot.
		return featureStates;
	}

	public void setFeatureStates(Set<FeatureState> featureStates) {
		this.featureStates = featureStates;
	}
}
