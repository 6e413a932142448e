/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a job with its trigger, time range,
   parallels and task builder. */
package org.gardavan.wangee.job;

import java.util.Date;

public class GeneralGeeJob implements GeeJob {
    private static final long serialVersionUID = 1L;

    protected String jobId;
    protected String jobName;
    protected String jobType;
    protected Date startRangeTime;
    protected Date endRangeTime;
    protected TriggerType triggerType;
    /** a cron for SCHEDULER, a filter for EVENT */
    protected String trigger;
    protected JobPriority priority = JobPriority.PROCESS_PRIORITY_NORMAL;
    /** most tasks of this job running at once; 0 or less means no limit */
    protected int parallels;
    protected long maxExpectedRuntime;
    protected String owner;
    protected transient GeeTaskBuildable taskBuilder;

    public GeneralGeeJob(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    @Override
    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public Date getStartRangeTime() {
        return startRangeTime;
    }

    public void setStartRangeTime(Date startRangeTime) {
        this.startRangeTime = startRangeTime;
    }

    public Date getEndRangeTime() {
        return endRangeTime;
    }

    public void setEndRangeTime(Date endRangeTime) {
        this.endRangeTime = endRangeTime;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public JobPriority getPriority() {
        return priority;
    }

    public void setPriority(JobPriority priority) {
        this.priority = priority;
    }

    public int getParallels() {
        return parallels;
    }

    public void setParallels(int parallels) {
        this.parallels = parallels;
    }

    public long getMaxExpectedRuntime() {
        return maxExpectedRuntime;
    }

    public void setMaxExpectedRuntime(long maxExpectedRuntime) {
        this.maxExpectedRuntime = maxExpectedRuntime;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public GeeTaskBuildable getTaskBuilder() {
        return taskBuilder;
    }

    public void setTaskBuilder(GeeTaskBuildable taskBuilder) {
        this.taskBuilder = taskBuilder;
    }
}
