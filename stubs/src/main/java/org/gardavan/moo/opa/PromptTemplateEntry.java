/* Stand-in for the org.gardavan.moo library (absent, not served by any registry): a prompt template as other nodes get it;
   its properties mirror the server's GeePrompt, which is copied into it by name. */
package org.gardavan.moo.opa;

import java.io.Serializable;

import org.gardavan.moo.domain.PromptTemplateType;

public class PromptTemplateEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected String alias;
    protected PromptTemplateType promptTemplateType = PromptTemplateType.SIMPLE;
    protected String lang;
    protected String model;
    protected String modelFamily;
    protected String promptTemplate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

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
