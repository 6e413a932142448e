/*
 * Event listener that writes each job or task event to the info log as one line, with the
 * reporter, ids, type, running state and error message; it changes no state.
 */
package org.gardavan.sengee.dispatcher;

import org.gardavan.wangee.event.GeeJobEvent;
import org.gardavan.wangee.event.GeeTaskEvent;
import org.gardavan.wangee.event.WangeeEventListener;
import org.gardavan.wangee.job.GeeJob;
import org.gardavan.wangee.job.GeeTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WangeeEventPrintListener implements WangeeEventListener
{
    private static final Logger logger = LoggerFactory
            .getLogger(WangeeEventPrintListener.class);

    /**
     * Calls name() on the running state, so an event without a state throws NullPointerException
     * instead of logging.
     */
    public void onEvent(GeeJobEvent geeJobEvent)
    {
        GeeJob geeJob = geeJobEvent.getGeeJob();
        logger.info(
                String.format("=====Reporter: %s; JobId:%s; Name:%s; Type:%s; State:%s; Error:%s",geeJobEvent.getReporter(),
                geeJob.getJobId(),geeJob.getJobName(), geeJob.getJobType(), geeJobEvent.getRunningState().name(), geeJobEvent.getErrorMessage()));
    }

    /**
     * Unlike job events, the task line carries both the task id and its owning job id but no name.
     */
    public void onEvent(GeeTaskEvent geeTaskEvent)
    {
        GeeTask geeTask = geeTaskEvent.getGeeTask();
        logger.info(
                String.format("=====Reporter: %s; TaskId:%s; JobId:%s; Type:%s; State:%s; Error:%s",geeTaskEvent.getReporter(),
                        geeTask.getTaskId(), geeTask.getJobId(), geeTask.getJobType(), geeTaskEvent.getRunningState().name(), geeTaskEvent.getErrorMessage()));
    }
}
