/*
 * Callback for a single operator finishing within a job's task.
 */
package org.gardavan.sengee.dispatcher;

public interface ProcessOperatorListener
{

    void onOperatorFinished(String jobId, String taskId, String operatorName);

}
