package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * A tool an LLM agent may call: its name, its description for the model, and the JSON schema of
 * its parameters.
 */
public class LLMToolEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
