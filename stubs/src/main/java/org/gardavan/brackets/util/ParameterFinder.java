/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): finds a setting by name in a
   settings group, looking into nested groups (tabs) too. */
package org.gardavan.brackets.util;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;

public class ParameterFinder {

    /** The first parameter of that name, depth first; null if absent. */
    public static Parameterization find(GroupParameter group, String name) {
        for (Parameterization parameterization : group.getParameters()) {
            if (name.equals(parameterization.getName())) {
                return parameterization;
            }
        }
        for (Parameterization parameterization : group.getParameters()) {
            if (parameterization instanceof GroupParameter) {
                Parameterization found = find((GroupParameter) parameterization, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The value of the simple parameter of that name, null if absent or blank. */
    public static String findValue(GroupParameter group, String name) {
        Parameterization parameterization = find(group, name);
        if (parameterization instanceof Parameter) {
            String value = ((Parameter) parameterization).getValue();
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }
        return null;
    }

    public static Parameter newParameter(String name, String value) {
        Parameter parameter = new Parameter(name);
        parameter.setValue(value);
        return parameter;
    }
}
