/*
 * Carries one prompt template as a serializable, Jackson-bound resource that extends
 * DtoGeeResource and ignores unknown JSON properties. Its own fields are the template type,
 * language, model, model family and template text.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.moo.domain.PromptTemplateType;

/**
 * A prompt template (GeePrompt): its type, language, model (and model family) and template text.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoPromptTemplateEntry extends DtoGeeResource {
    private static final long serialVersionUID = 1L;

    private PromptTemplateType promptTemplateType;

    private String lang;

    /**
     * model and modelFamily are independent strings; setting one never changes the other.
     */
    private String model;

    private String modelFamily;

    /**
     * Stored verbatim: this class neither fills in nor checks any placeholders in the text.
     */
    private String promptTemplate;

    public PromptTemplateType getPromptTemplateType() {
        return promptTemplateType;
    }

    public void setPromptTemplateType(PromptTemplateType promptTemplateType) {
        this.promptTemplateType = promptTemplateType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelFamily() {
        return modelFamily;
    }

    public void setModelFamily(String modelFamily) {
        this.modelFamily = modelFamily;
    }

    public String getPromptTemplate() {
        return promptTemplate;
    }

    public void setPromptTemplate(String promptTemplate) {
        this.promptTemplate = promptTemplate;
    }
}
