/* Stand-in for the org.gardavan.moo library (absent, not served by any registry): an LLM agent template as other nodes get it;
   its properties mirror the server's GeeLLMAgent, which is copied into it by name. */
package org.gardavan.moo.opa;

import java.io.Serializable;

public class LLMAgentTemplateEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected String alias;
    protected String lang;
    protected String model;
    protected String modelFamily;
    protected String agentRole;
    protected String assistantRole;
    protected String userRole;
    /** the agent's messages, as a JSON array of LLMMessage */
    protected String appContext;
    /** the agent's tools, as a JSON array */
    protected String toolContext;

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
}
