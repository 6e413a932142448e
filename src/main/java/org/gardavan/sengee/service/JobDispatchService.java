/*
 * Contract with two dispatch overloads: a job dispatch request is paired with a TaskStateListener,
 * and a sync dispatch request with a TaskResultListener.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.geer.JobDispatchRequestGeer;
import org.gardavan.sengee.geer.SyncDispatchRequestGeer;
import org.gardavan.sengee.geer.TaskResultListener;
import org.gardavan.sengee.geer.TaskStateListener;

public interface JobDispatchService
{

    void dispatch(JobDispatchRequestGeer jdrGeer,
            TaskStateListener taskStateListener);

    void dispatch(SyncDispatchRequestGeer sdrGeer,
            TaskResultListener taskResultListener);
}
