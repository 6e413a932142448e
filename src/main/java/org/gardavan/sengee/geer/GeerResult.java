/*
 * Serializable, read-only view of a task's outcome: its id, end time, running state, error message
 * and raw log bytes.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.Date;

import org.gardavan.wangee.job.RunningState;

public interface GeerResult extends Serializable {

	String getTaskId();

	Date getEndTime();

	RunningState getRunningState();

	String getErrorMessage();

	byte[] getLog();
}
