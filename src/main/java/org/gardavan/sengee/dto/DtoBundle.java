/*
 * Carries a bundle to and from the client. It holds the inherited resource fields plus the group,
 * the model id and the ids of the chosen services, together with descriptive model fields. Unknown
 * JSON properties are ignored.
 */
package org.gardavan.sengee.dto;

import java.util.LinkedList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.model.ModelCategory;

/**
 * Bundle of model services: the services (mooServiceIds) of one model, placed in a group. The
 * model fields are filled from the model when the bundle is read.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoBundle extends DtoGeeResource {
    private static final long serialVersionUID = 1L;

    private String groupId;

    private String modelId;

    /**
     * Starts as an empty LinkedList, so a JSON body without mooServiceIds gives an empty list
     * rather than null; an explicit JSON null still replaces the list through the setter.
     */
    private List<String> mooServiceIds = new LinkedList<String>();

    private String modelName;

    private String modelUri;

    /**
     * Kept as the enum itself, so by default Jackson writes and reads it by constant name.
     */
    private ModelCategory modelCategory;

    private String modelType;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public List<String> getMooServiceIds() {
        return mooServiceIds;
    }

    public void setMooServiceIds(List<String> mooServiceIds) {
        this.mooServiceIds = mooServiceIds;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelUri() {
        return modelUri;
    }

    public void setModelUri(String modelUri) {
        this.modelUri = modelUri;
    }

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
}
