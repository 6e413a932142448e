/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): name and control properties
   shared by all parameters. */
package org.gardavan.configx.parameter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractParameter implements Parameterization, Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected Map<String, String> ctrlProperties = new LinkedHashMap<String, String>();

    protected AbstractParameter() {
    }

    protected AbstractParameter(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<String, String> getCtrlProperties() {
        return ctrlProperties;
    }

    @Override
    public String getCtrlProperty(String key) {
        return ctrlProperties.get(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
