/*
 * Carries one model that is not yet released, as a serializable Jackson-bound bean that ignores
 * unknown properties. It links the model's own description (category, name, type, algor, format)
 * to where it came from (graphId, jobId, taskId, operatorId) and adds audit fields. No method here
 * checks or derives any value.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.model.ModelCategory;

/**
 * A model that a task produced and that is not released yet (UnverifiedModel).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoUnverifiedModel implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * modelCategory is the only typed descriptive field; modelType and modelFormat are free
     * strings that nothing checks against it.
     */
    private ModelCategory modelCategory;

    /**
     * modelName is a plain string; nothing here keeps names unique or non-empty.
     */
    private String modelName;

    private String modelType;

    private String algor;

    private String modelFormat;

    /**
     * The four origin ids are set one by one, and nothing here checks that they agree with one
     * another.
     */
    private String graphId;

    private String jobId;

    private String taskId;

    private String operatorId;

    private String creator;

    /**
     * Date instances pass through the getter and setter without copying, so callers can change the
     * stored time through them.
     */
    private Date createdTime;

    private String lastModifier;

    private Date lastModifiedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ModelCategory getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory) {
        this.modelCategory = modelCategory;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getAlgor() {
        return algor;
    }

    public void setAlgor(String algor) {
        this.algor = algor;
    }

    public String getModelFormat() {
        return modelFormat;
    }

    public void setModelFormat(String modelFormat) {
        this.modelFormat = modelFormat;
    }

    public String getGraphId() {
        return graphId;
    }

    public void setGraphId(String graphId) {
        this.graphId = graphId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
