package org.gardavan.sengee.opa;

import java.io.Serializable;

/**
 * A data API service an operator can call: its name (the service id) and display alias, and the
 * url it is reached at.
 */
public class DataApiEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
