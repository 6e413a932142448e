/*
 * Callbacks for a task starting, with its debug flags, and stopping, with its final state and
 * message.
 */
package org.gardavan.sengee.dispatcher;

import org.gardavan.wangee.job.RunningState;

public interface ProcessTaskListener
{
    void onTaskStarted(String jobId, String taskId, String taskType,
            boolean isDebug, boolean isInteractionDebug);

    void onTaskStopped(String jobId, String taskId, RunningState state,
            String message);
}
