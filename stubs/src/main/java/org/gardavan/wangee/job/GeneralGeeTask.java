/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a task with its payload and dispatch tags. */
package org.gardavan.wangee.job;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GeneralGeeTask implements GeeTask {
    private static final long serialVersionUID = 1L;

    protected String taskId;
    protected String jobId;
    protected String jobType;
    protected Date startTime;
    protected Date endTime;
    protected JobPriority priority = JobPriority.PROCESS_PRIORITY_NORMAL;
    protected long maxExpectedRuntime;
    protected RunningState runningState = RunningState.WAITING;
    protected String owner;
    protected Serializable payload;
    protected Map<String, String[]> tags = new HashMap<>();

    public GeneralGeeTask(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public JobPriority getPriority() {
        return priority;
    }

    public void setPriority(JobPriority priority) {
        this.priority = priority;
    }

    @Override
    public long getMaxExpectedRuntime() {
        return maxExpectedRuntime;
    }

    public void setMaxExpectedRuntime(long maxExpectedRuntime) {
        this.maxExpectedRuntime = maxExpectedRuntime;
    }

    public RunningState getRunningState() {
        return runningState;
    }

    public void setRunningState(RunningState runningState) {
        this.runningState = runningState;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public Serializable getPayload() {
        return payload;
    }

    public void setPayload(Serializable payload) {
        this.payload = payload;
    }

    @Override
    public Map<String, String[]> getTags() {
        return tags;
    }
}
