/*
 * Carries the running state of one operator in a task as a serializable bean that Jackson binds,
 * ignoring unknown properties. It holds identifiers, a duration, a RunningState and an error
 * message, with no logic of its own.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.wangee.job.RunningState;

/**
 * Running state of one operator of a task (GeeOperatorTracker). Its port trackers are read
 * apart (DtoPortTracker).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoOperatorTracker implements Serializable {
    /**
     * Fixed to 1, so a change of fields does not by itself make earlier serialized trackers
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String processTaskId;

    private String operatorId;

    private String operatorAlias;

    private String parentId;

    /**
     * A primitive long, so a tracker built or read without this value reports 0 rather than null.
     */
    private long duration;

    /**
     * Null until set; nothing in this class ties errorMessage to any particular state.
     */
    private RunningState state;

    private String errorMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessTaskId() {
        return processTaskId;
    }

    public void setProcessTaskId(String processTaskId) {
        this.processTaskId = processTaskId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorAlias() {
        return operatorAlias;
    }

    public void setOperatorAlias(String operatorAlias) {
        this.operatorAlias = operatorAlias;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public RunningState getState() {
        return state;
    }

    public void setState(RunningState state) {
        this.state = state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
