/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a task changed state. */
package org.gardavan.wangee.event;

import java.io.Serializable;

import org.gardavan.wangee.job.GeeTask;
import org.gardavan.wangee.job.RunningState;

public class GeeTaskEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    protected GeeTask geeTask;
    protected RunningState runningState;
    protected String errorMessage;
    protected String reporter;

    public GeeTaskEvent(GeeTask geeTask, RunningState runningState, String errorMessage, String reporter) {
        this.geeTask = geeTask;
        this.runningState = runningState;
        this.errorMessage = errorMessage;
        this.reporter = reporter;
    }

    public GeeTask getGeeTask() {
        return geeTask;
    }

    public RunningState getRunningState() {
        return runningState;
    }

    /**
     * Null unless the task failed.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The dispatcher, or the id of the gee source that ran the task.
     */
    public String getReporter() {
        return reporter;
    }
}
