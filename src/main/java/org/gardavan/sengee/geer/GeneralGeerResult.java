/*
 * Mutable, serializable holder for one task's outcome, filled in through setters as the task moves
 * on and read through the GeerResult methods. Only the task id is fixed at construction; every
 * other field stays null until set, except the running state.
 */
package org.gardavan.sengee.geer;

import java.util.Date;

import org.gardavan.wangee.job.RunningState;

public class GeneralGeerResult implements GeerResult {

	protected String taskId;

	protected Date endTime;
	/**
	 * Starts as WAITING, so a result that has never been updated still reports a state rather than
	 * null.
	 */
	protected RunningState runningState = RunningState.WAITING;
	/**
	 * Extra to the GeerResult view; readers holding only the interface cannot see it.
	 */
	protected String cfkApplicationId;
	protected String errorMessage;
	protected byte[] log;

	public GeneralGeerResult(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskId() {
		return taskId;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public RunningState getRunningState() {
		return runningState;
	}

	public void setRunningState(RunningState runningState) {
		this.runningState = runningState;
	}

	public String getCfkApplicationId() {
		return cfkApplicationId;
	}

	public void setCfkApplicationId(String cfkApplicationId) {
		this.cfkApplicationId = cfkApplicationId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public byte[] getLog() {
		return log;
	}

	/**
	 * Keeps the caller's array itself, so later writes to that array show through getLog.
	 */
	public void setLog(byte[] log) {
		this.log = log;
	}

}
