/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): a resource reported to the auth
   gateway when a space or account is created. */
package org.gardavan.footstone.auth.gateway.common;

import java.io.Serializable;

import org.gardavan.footstone.auth.gateway.em.ResourceType;

public class EntityObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String alias;

    private String uri;

    private String type;

    private String client;

    private ResourceType resourceType;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }
}
