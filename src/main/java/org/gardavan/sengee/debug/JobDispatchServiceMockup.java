/*
 * Simulates job dispatch: the asynchronous dispatch starts one new thread per request that waits
 * delay milliseconds and then reports the request's process graph id as FINISHED to the given
 * listener. The synchronous dispatch answers at once on the caller's thread.
 */
package org.gardavan.sengee.debug;

import org.gardavan.sengee.geer.JobDispatchRequestGeer;
import org.gardavan.sengee.geer.SyncDispatchRequestGeer;
import org.gardavan.sengee.geer.TaskResultListener;
import org.gardavan.sengee.geer.TaskStateListener;
import org.gardavan.sengee.service.JobDispatchService;
import org.gardavan.wangee.job.RunningState;

public class JobDispatchServiceMockup implements JobDispatchService {

    protected long delay = 3000L;

    public JobDispatchServiceMockup(long delay) {
        this.delay = delay;
    }

    @Override
    public void dispatch(JobDispatchRequestGeer requestGeer, TaskStateListener taskStateListener) {
        StateCallbackThread t = new StateCallbackThread(requestGeer.getProcessGraphId(), taskStateListener);
        t.start();
    }

    @Override
    public void dispatch(SyncDispatchRequestGeer requestGeer, TaskResultListener taskResultListener) {
        // The listener is called before this method returns, always with the same fixed arguments.
        taskResultListener.onResult("1", "{}", null);
    }

    protected class StateCallbackThread extends Thread {
        protected String processGraphId;
        protected TaskStateListener taskStateListener;

        public StateCallbackThread(String processGraphId, TaskStateListener taskStateListener) {
            this.processGraphId = processGraphId;
            this.taskStateListener = taskStateListener;
        }

        @Override
        public void run() {
            try {
                // The wait reads the outer delay field when the thread runs; an interrupt only
                // cuts it short, and FINISHED is still reported afterwards.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            taskStateListener.onStateChanged(processGraphId, RunningState.FINISHED, null);
        }
    }
}
