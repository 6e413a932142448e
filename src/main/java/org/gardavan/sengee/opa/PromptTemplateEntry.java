/*
 * Carries one prompt template as a serializable bean: name, kind, language, model, model family
 * and the template text. Each field is set and read only through its setter and getter, with no
 * validation, so any field may be null.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.gardavan.sengee.domain.PromptTemplateType;

public class PromptTemplateEntry implements Serializable {

    protected String name;

    /**
     * Null until setType is called; no default kind is assigned.
     */
    protected PromptTemplateType type;

    protected String lang;

    protected String model;

    protected String modelFamily;

    /**
     * The template text itself; the other fields describe it.
     */
    protected String promptTemplate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PromptTemplateType getType() {
        return type;
    }

    public void setType(PromptTemplateType type) {
        this.type = type;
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
