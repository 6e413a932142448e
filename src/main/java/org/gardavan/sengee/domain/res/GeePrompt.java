/*
 * Persists a prompt template resource in table GEE_PROMPT. On top of GeeResource it stores the
 * template type, language, model and model family as short strings, the template text as a large
 * text column, and a lazily loaded link to a GeeGroup. The group accessors satisfy
 * GroupedResourceAware. Every accessor stores or returns its field unchanged, with no validation.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.moo.domain.PromptTemplateType;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_PROMPT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeePrompt extends GeeResource implements GroupedResourceAware {
    private static final long serialVersionUID = 1L;
    /**
     * Stored by constant name, so renaming a PromptTemplateType constant stops existing rows from
     * loading. New objects start as SIMPLE, but the column is nullable, so a loaded row can still
     * hold null.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "PROMPT_TYPE", length = 32, nullable = true)
    private PromptTemplateType promptTemplateType = PromptTemplateType.SIMPLE;
    @Column(name = "LANG", length = 32)
    private String lang;
    @Column(name = "MODEL", length = 256)
    private String model;
    @Column(name = "MODEL_FAMILY", length = 256)
    private String modelFamily;
    /**
     * Hibernate's MaterializedClobType reads the whole large-object column into a String when the
     * entity loads, instead of streaming it.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PROMPT_TEMP")
    private String promptTemplate;
    /**
     * Lazy loading gives back a proxy, so the group's own fields must be read while the
     * persistence session is still open.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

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

    /**
     * The value is stored as modelFamily, whatever the parameter is called.
     */
    public void setModelFamily(String modelSeries) {
        this.modelFamily = modelSeries;
    }

    public PromptTemplateType getPromptTemplateType() {
        return promptTemplateType;
    }

    public void setPromptTemplateType(PromptTemplateType promptTemplateType) {
        this.promptTemplateType = promptTemplateType;
    }

    public String getPromptTemplate() {
        return promptTemplate;
    }

    public void setPromptTemplate(String prompt) {
        this.promptTemplate = prompt;
    }

    @Override
    public GeeGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(GeeGroup group) {
        this.group = group;
    }
}
