/*
 * Serializable value object carrying one model service's identity and status. Each field has only
 * its own getter and setter, with no validation and no derived values, so the reference fields
 * stay null and enabled stays false until a caller fills them. Nothing here ties the fields to one
 * another; keeping them consistent is up to whoever builds the entry.
 */
package org.gardavan.sengee.service;

import java.io.Serializable;

import org.gardavan.sengee.ctrl.ControlState;
import org.gardavan.sengee.model.ModelCategory;

/**
 * A model service as an engine node sees it: the service id, whether it is enabled, and the model
 * it serves (category, type, model and model document ids) with its REST url and state.
 */
public class MooServiceEntry implements Serializable
{
    /**
     * Fixed at 1, so Java serialization treats differing field layouts of this class as compatible
     * unless this value is changed.
     */
    private static final long serialVersionUID = 1L;

    private String service;

    /**
     * Defaults to false, so a freshly built entry reads as disabled until setEnabled(true) is
     * called.
     */
    private boolean enabled;

    private String name;

    private ModelCategory modelCategory;

    private String modelType;

    private String restUrl;

    /**
     * Set independently of restUrl; nothing here checks that the two agree.
     */
    private String nodeId;

    private String modelDocId;

    /**
     * Null when no state was assigned, so callers that branch on the state need to handle that
     * case.
     */
    private ControlState state;

    /**
     * modelId and modelDocId are separate fields, and neither is derived from the other here.
     */
    private String modelId;

    public String getService()
    {
        return service;
    }

    public void setService(String service)
    {
        this.service = service;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ModelCategory getModelCategory()
    {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory)
    {
        this.modelCategory = modelCategory;
    }

    public String getModelType()
    {
        return modelType;
    }

    public void setModelType(String modelType)
    {
        this.modelType = modelType;
    }

    public String getRestUrl()
    {
        return restUrl;
    }

    public void setRestUrl(String restUrl)
    {
        this.restUrl = restUrl;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(String nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getModelDocId()
    {
        return modelDocId;
    }

    public void setModelDocId(String modelDocId)
    {
        this.modelDocId = modelDocId;
    }

    public ControlState getState()
    {
        return state;
    }

    public void setState(ControlState state)
    {
        this.state = state;
    }

    public String getModelId()
    {
        return modelId;
    }

    public void setModelId(String modelId)
    {
        this.modelId = modelId;
    }
}
