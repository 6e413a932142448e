/*
 * Holds one row of task statistics: a count paired with a time label kept as text and the job
 * trigger type it belongs to.
 */
package org.gardavan.sengee.dto;

import org.gardavan.sengee.domain.JobTriggerType;

public class DtoTaskStatResult {
    private JobTriggerType jobTriggerType;
    private String resultTime;

    /**
     * It is a primitive, so a count that was never set reads as 0.
     */
    private int resultCount;

    public JobTriggerType getJobTriggerType() {
        return jobTriggerType;
    }

    public void setJobTriggerType(JobTriggerType jobTriggerType) {
        this.jobTriggerType = jobTriggerType;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }
}
