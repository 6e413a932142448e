/*
 * A serializable, mutable record of one operator's run within a task. The task id, operator id and
 * parent id are fixed at construction; the alias, duration, running state, error text, per-port
 * trackers and feature states are filled in through setters. A new tracker starts in
 * RunningState.RUNNING with empty port and feature sets. Only the task id and operator id are
 * checked, so the parent id may be null. The getters return the held sets themselves, so callers
 * can add port trackers in place or swap in a whole new set.
 */
package org.gardavan.sengee.op;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.wangee.job.RunningState;

@SuppressWarnings("serial")
public class GeneralOperatorTracker implements OperatorTracker, Serializable {
	private String taskId;

	private String operatorId;

	private String parentId;

	private String operatorAlias;

	private long duration;

	private RunningState state;

	private String errorMessage;

	/**
	 * A HashSet decides duplicates by the equals and hashCode of each PortTracker element.
	 */
	private Set<PortTracker> portTrackers;

	private Set<FeatureState> featureStates;

	public GeneralOperatorTracker(String taskId, String operatorId,
			String parentId) {
		super();
		// The tracker reports RUNNING from creation until setState is called.
		this.state = RunningState.RUNNING;
		this.portTrackers = new HashSet<>();
		this.featureStates = new HashSet<>();
		// The sets are created before validation, but a failed check throws out of the
		// constructor, so no tracker is returned with an empty id.
		Validate.notEmpty(taskId, "taskId is empty!");
		Validate.notEmpty(operatorId, "operatorId is empty!");
		this.taskId = taskId;
		this.operatorId = operatorId;
		this.parentId = parentId;
	}

	/**
	 * This form leaves the parent id null; the first argument is stored as the task id.
	 */
	public GeneralOperatorTracker(String jobInstanceId, String operatorId) {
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
	public String getParentId() {
		return parentId;
	}

	@Override
	public String getOperatorAlias() {
		return operatorAlias;
	}

	public void setOperatorAlias(String operatorAlias) {
		this.operatorAlias = operatorAlias;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public RunningState getState() {
		return state;
	}

	public void setState(RunningState state) {
		this.state = state;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public Set<PortTracker> getPortTrackers() {
		return portTrackers;
	}

	/**
	 * Replaces the set outright, so passing null makes getPortTrackers return null.
	 */
	public void setPortTrackers(Set<PortTracker> portTrackers) {
		this.portTrackers = portTrackers;
	}

	@Override
	public Set<FeatureState> getFeatureStates() {
		return featureStates;
	}

	public void setFeatureStates(Set<FeatureState> featureStates) {
		this.featureStates = featureStates;
	}
}
