/*
 * Carries the filters of a statistics request: a relative window given as recentTime units of
 * timeUnit, an absolute startTime/endTime range, and lists of running states and job trigger types
 * to match. Jackson skips unknown JSON properties instead of failing. The other request fields are
 * inherited from DtoRequestObjectUri.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.wangee.job.RunningState;

/**
 * 统计接口的请求对象
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoStatRequestObject extends DtoRequestObjectUri {
    /**
     * Unit for recentTime; it stays null when the request does not send one.
     */
    private TimeUnit timeUnit;
    /**
     * Count of timeUnit units; it is a primitive, so an omitted value reads as 0 rather than null.
     */
    private int recentTime;
    @ApiModelProperty(value = "开始时间", example = "2021-12-12 12:12:12")
    private Date startTime;
    @ApiModelProperty(value = "结束时间", example = "2021-12-12 12:12:12")
    private Date endTime;
    /**
     * Both filter lists start empty rather than null, so the getters return a usable list unless a
     * setter was given null. The setters store the passed list itself, not a copy.
     */
    private List<RunningState> runningStates = new LinkedList<>();
    private List<JobTriggerType> jobTriggerTypes = new LinkedList<>();

    public List<RunningState> getRunningStates() {
        return runningStates;
    }

    public void setRunningStates(List<RunningState> runningStates) {
        this.runningStates = runningStates;
    }

    public List<JobTriggerType> getJobTriggerTypes() {
        return jobTriggerTypes;
    }

    public void setJobTriggerTypes(List<JobTriggerType> jobTriggerTypes) {
        this.jobTriggerTypes = jobTriggerTypes;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    public int getRecentTime() {
        return recentTime;
    }

    public void setRecentTime(int recentTime) {
        this.recentTime = recentTime;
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
}
