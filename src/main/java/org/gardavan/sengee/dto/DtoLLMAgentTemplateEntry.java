/*
 * Agent template resource that extends DtoGeeResource with language, model and model family names,
 * an agent role, the role labels used for assistant and user turns, a list of messages and a list
 * of tool name entries. It adds no checks of its own, so values set here are kept as given.
 */
package org.gardavan.sengee.dto;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.moo.opa.LLMMessage;
import org.gardavan.sengee.opa.NameEntry;

public class DtoLLMAgentTemplateEntry extends DtoGeeResource {

    protected String lang;

    protected String model;

    protected String modelFamily;

    protected String agentRole;

    /**
     * The role labels default to "assistant" and "user" when they are never set.
     */
    protected String assistantRole = "assistant";

    protected String userRole = "user";

    /**
     * Both lists start empty, not null. The getters return the live list, so adding to it changes
     * this object, and the setters replace the whole list, possibly with null.
     */
    protected List<LLMMessage> llmMessages = new LinkedList<>();

    protected List<NameEntry> toolEntries = new LinkedList<>();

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

    public List<LLMMessage> getLlmMessages() {
        return llmMessages;
    }

    public void setLlmMessages(List<LLMMessage> llmMessages) {
        this.llmMessages = llmMessages;
    }

    public List<NameEntry> getToolEntries() {
        return toolEntries;
    }

    public void setToolEntries(List<NameEntry> toolEntries) {
        this.toolEntries = toolEntries;
    }
}
