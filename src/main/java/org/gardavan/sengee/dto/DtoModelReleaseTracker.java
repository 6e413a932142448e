/*
 * Carries one release record to the client: its own id and the graph, job, operator and model ids,
 * all plain strings with no checks between them.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * Records which model an operator of a job released (ModelReleaseTracker).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoModelReleaseTracker implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String graphId;

    private String jobId;

    /**
     * Named opId rather than operatorId as in DtoIOAction, so the JSON of this class uses the
     * property name opId.
     */
    private String opId;

    /**
     * Only the model's id is carried; no model details are loaded or filled in here.
     */
    private String modelId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
