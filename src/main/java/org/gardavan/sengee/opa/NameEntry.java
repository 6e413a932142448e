package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * A named reference (e.g. a tool of an LLM agent): its name and display alias.
 */
public class NameEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;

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
}
