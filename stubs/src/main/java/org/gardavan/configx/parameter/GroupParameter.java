/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): an ordered group of parameters
   (parameters, tables or nested groups). */
package org.gardavan.configx.parameter;

import java.util.ArrayList;
import java.util.List;

public class GroupParameter extends AbstractParameter {
    private static final long serialVersionUID = 1L;

    protected List<Parameterization> parameters = new ArrayList<Parameterization>();

    public GroupParameter() {
    }

    public GroupParameter(String name) {
        super(name);
    }

    /** The live list of children. */
    public List<Parameterization> getParameters() {
        return parameters;
    }

    /** The direct child with that name, null if none. */
    @SuppressWarnings("unchecked")
    public <T extends Parameterization> T getParameter(String name) {
        for (Parameterization parameterization : parameters) {
            if (name.equals(parameterization.getName())) {
                return (T) parameterization;
            }
        }
        return null;
    }

    /** The direct child with that name; IllegalArgumentException if none. */
    public <T extends Parameterization> T checkAndGetParameter(String name) {
        T parameter = getParameter(name);
        if (parameter == null) {
            throw new IllegalArgumentException(String.format("There is no parameter '%s' in group '%s'!", name,
                    this.name));
        }
        return parameter;
    }

    /** The value of the child Parameter with that name; null if there is none. */
    public String getParameterValue(String name) {
        Parameterization parameterization = getParameter(name);
        if (parameterization instanceof Parameter) {
            return ((Parameter) parameterization).getValue();
        }
        return null;
    }

    public String getParameterValue(String name, String defaultValue) {
        String value = getParameterValue(name);
        return value == null ? defaultValue : value;
    }

    public int getParameterValueAsInt(String name) {
        return Integer.parseInt(getParameterValue(name).trim());
    }

    public int getParameterValueAsInt(String name, int defaultValue) {
        String value = getParameterValue(name);
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    public boolean getParameterValueAsBoolean(String name, boolean defaultValue) {
        String value = getParameterValue(name);
        return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public float getParameterValueAsFloat(String name, float defaultValue) {
        String value = getParameterValue(name);
        return value == null || value.trim().isEmpty() ? defaultValue : Float.parseFloat(value.trim());
    }
}
