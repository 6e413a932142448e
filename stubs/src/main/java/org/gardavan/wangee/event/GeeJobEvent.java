/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a job changed state. */
package org.gardavan.wangee.event;

import java.io.Serializable;

import org.gardavan.wangee.job.GeeJob;
import org.gardavan.wangee.job.RunningState;

public class GeeJobEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    protected GeeJob geeJob;
    protected RunningState runningState;
    protected String errorMessage;
    protected String reporter;

    public GeeJobEvent(GeeJob geeJob, RunningState runningState, String errorMessage, String reporter) {
        this.geeJob = geeJob;
        this.runningState = runningState;
        this.errorMessage = errorMessage;
        this.reporter = reporter;
    }

    public GeeJob getGeeJob() {
        return geeJob;
    }

    public RunningState getRunningState() {
        return runningState;
    }

    /**
     * Null unless the job failed.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getReporter() {
        return reporter;
    }
}
