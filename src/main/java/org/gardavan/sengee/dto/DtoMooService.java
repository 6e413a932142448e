/*
 * Describes one service for a model as a mutable bean: the model id, category and type it serves,
 * the REST URL used to reach it, the node it sits on and its current ControlState. Each of its own
 * fields starts null and changes only through its setter, and no method checks or links the
 * values.
 */
package org.gardavan.sengee.dto;

import org.gardavan.sengee.ctrl.ControlState;
import org.gardavan.sengee.model.ModelCategory;

public class DtoMooService extends DtoGeeResource {

    /**
     * Protected, so subclasses can use it directly instead of through the accessors.
     */
    protected ModelCategory modelCategory;
    private String modelType;

    private String restUrl;

    private String nodeId;
    private ControlState state;

    private String modelId;

    public ModelCategory getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory) {
        this.modelCategory = modelCategory;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public ControlState getState() {
        return state;
    }

    public void setState(ControlState state) {
        this.state = state;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
