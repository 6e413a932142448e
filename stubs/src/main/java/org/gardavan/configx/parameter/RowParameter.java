/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): one row of a table parameter
   (or its head), a cell per column in column order. */
package org.gardavan.configx.parameter;

import java.util.ArrayList;
import java.util.List;

public class RowParameter extends AbstractParameter {
    private static final long serialVersionUID = 1L;

    protected List<Parameter> parameters = new ArrayList<Parameter>();

    public RowParameter() {
    }

    public RowParameter(String name) {
        super(name);
    }

    /** The live list of cells. */
    public List<Parameter> getParameters() {
        return parameters;
    }

    public Parameter getParameter(String column) {
        for (Parameter parameter : parameters) {
            if (column.equals(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }

    /** The value of the cell of that column; null if there is none. */
    public String getParameterValue(String column) {
        Parameter parameter = getParameter(column);
        return parameter == null ? null : parameter.getValue();
    }

    public String getParameterValue(String column, String defaultValue) {
        String value = getParameterValue(column);
        return value == null ? defaultValue : value;
    }

    public int getParameterValueAsInt(String column, int defaultValue) {
        String value = getParameterValue(column);
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    public boolean getParameterValueAsBoolean(String column, boolean defaultValue) {
        String value = getParameterValue(column);
        return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
