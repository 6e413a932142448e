/*
 * Callback told when a task's running state changes, along with an application id.
 */
package org.gardavan.sengee.geer;

import org.gardavan.wangee.job.RunningState;

public interface TaskStateListener {
	void onStateChanged(String taskId, RunningState runningState,
			String cfkApplicationId);
}
