/*
 * Carries one model memento as plain data: algor text, a version label, a document id, the model
 * id, the unverified model id and a category, with no logic tying these fields together. It adds
 * Java serialization to the inherited resource fields.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import org.gardavan.sengee.model.ModelCategory;

public class DtoModelMemento extends DtoGeeResource implements Serializable {
    /**
     * Starting label given to version on every new instance; nothing checks its format, and the
     * setter may overwrite it with any value, null included.
     */
    public static final String DEFAULT_VERSION = "0.1";
    /**
     * Fixed at 1, so Java serialization accepts stored forms as long as the fields still match.
     */
    private static final long serialVersionUID = 1L;

    private String algor;

    private String version = DEFAULT_VERSION;

    /**
     * 模型文档id
     */
    private String modelDocId;

    private String unverifiedModelId;
    private String modelId;
    /**
     * Protected, so subclasses can read or set it without going through the accessors.
     */
    protected ModelCategory modelCategory;

    public String getAlgor() {
        return algor;
    }

    public void setAlgor(String algor) {
        this.algor = algor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModelDocId() {
        return modelDocId;
    }

    public void setModelDocId(String modelDocId) {
        this.modelDocId = modelDocId;
    }

    public String getUnverifiedModelId() {
        return unverifiedModelId;
    }

    public void setUnverifiedModelId(String unverifiedModelId) {
        this.unverifiedModelId = unverifiedModelId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public ModelCategory getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory) {
        this.modelCategory = modelCategory;
    }

}
