/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): a resource as the auth manager
   sees it (id, name, alias, URI, allowed operations); base of the server's DTOs. */
package org.gardavan.footstone.auth.common;

import java.io.Serializable;

public class AuthxManagerResourceDto implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;

    protected String name;

    protected String alias;

    protected String uri;

    protected String[] operations = new String[0];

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String[] getOperations() {
        return operations;
    }

    public void setOperations(String[] operations) {
        this.operations = operations;
    }
}
