/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): a single parameter holding a
   text value, optionally with a declared value type and a default value. */
package org.gardavan.configx.parameter;

import org.gardavan.base.types.DataTypeName;

public class Parameter extends AbstractParameter {
    private static final long serialVersionUID = 1L;

    protected String value;
    protected DataTypeName dataType;
    protected String defaultValue;

    public Parameter() {
    }

    public Parameter(String name) {
        super(name);
    }

    public Parameter(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public DataTypeName getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeName dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
