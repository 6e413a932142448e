/*
 * Callback receiving one keyed string result for a task.
 */
package org.gardavan.sengee.geer;

public interface TaskResultListener {
	void onResult(String taskId, String key, String result);
}
