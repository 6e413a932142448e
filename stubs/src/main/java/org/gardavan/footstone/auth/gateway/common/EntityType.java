/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): a kind of resource and the
   behaviours that can be granted on it. */
package org.gardavan.footstone.auth.gateway.common;

import java.io.Serializable;

public class EntityType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String[] behaviors = new String[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getBehaviors() {
        return behaviors;
    }

    public void setBehaviors(String[] behaviors) {
        this.behaviors = behaviors;
    }
}
