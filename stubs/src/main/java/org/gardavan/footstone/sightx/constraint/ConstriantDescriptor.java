/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): a constraint on values, its type
   name and its JSON properties (the spelling is the callers'). */
package org.gardavan.footstone.sightx.constraint;

import java.io.Serializable;

public class ConstriantDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String constriantType;

    private String properties;

    public String getConstriantType() {
        return constriantType;
    }

    public void setConstriantType(String constriantType) {
        this.constriantType = constriantType;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
