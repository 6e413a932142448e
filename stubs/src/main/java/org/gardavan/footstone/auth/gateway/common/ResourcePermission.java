/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): a permission on a resource URI
   (and, when inheritable, on everything below it) with the behaviours allowed. */
package org.gardavan.footstone.auth.gateway.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ResourcePermission implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String uri;

    private boolean inheritable;

    private Set<String> behaviors = new HashSet<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isInheritable() {
        return inheritable;
    }

    public void setInheritable(boolean inheritable) {
        this.inheritable = inheritable;
    }

    public Set<String> getBehaviors() {
        return behaviors;
    }

    public void setBehaviors(Set<String> behaviors) {
        this.behaviors = behaviors;
    }
}
