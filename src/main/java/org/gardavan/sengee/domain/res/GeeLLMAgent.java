/*
 * Persists the settings of a language-model agent as a grouped resource. It holds a language code,
 * a model name and family, role labels for the agent, assistant and user, and two uncapped text
 * blocks for application context and tool context. The group link comes through the
 * GroupedResourceAware contract and is loaded lazily.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_LLM_AGENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeLLMAgent extends GeeResource implements GroupedResourceAware {
    private static final long serialVersionUID = 1L;

    /**
     * Language is limited to 32 characters by its column.
     */
    @Column(name = "LANG", length = 32)
    private String lang;

    /**
     * Model and model family each allow up to 256 characters.
     */
    @Column(name = "MODEL", length = 256)
    private String model;

    @Column(name = "MODEL_FAMILY", length = 256)
    private String modelFamily;

    /**
     * The agent, assistant and user role labels each allow up to 128 characters.
     */
    @Column(name = "AGENT_ROLE", length = 128)
    private String agentRole;

    @Column(name = "ASSISTANT_ROLE", length = 128)
    private String assistantRole;

    @Column(name = "USER_ROLE", length = 128)
    private String userRole;

    /**
     * App and tool context are CLOB columns with no length cap. MaterializedClobType loads each
     * fully into a String whenever the agent is read.
     */
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "APP_CTX")
    private String appContext;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "TOOL_CTX")
    private String toolContext;

    /**
     * Lazy fetch means group may be an uninitialised proxy outside a persistence context.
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

    public void setModelFamily(String modelSeries) {
        this.modelFamily = modelSeries;
    }

    public String getAgentRole() {
        return agentRole;
    }

    public void setAgentRole(String agentRole) {
        this.agentRole = agentRole;
    }

    public String getAssistantRole() {
        return assistantRole;
    }

    public void setAssistantRole(String assistantRole) {
        this.assistantRole = assistantRole;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getAppContext() {
        return appContext;
    }

    public void setAppContext(String appContext) {
        this.appContext = appContext;
    }

    public String getToolContext() {
        return toolContext;
    }

    public void setToolContext(String toolContext) {
        this.toolContext = toolContext;
    }

    @Override
    public GeeGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(GeeGroup geeGroup) {
        this.group = geeGroup;
    }
}
