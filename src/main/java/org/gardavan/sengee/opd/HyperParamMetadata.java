package org.gardavan.sengee.opd;

import java.io.Serializable;

/**
 * A hyper parameter of a trainer: its name, its data type name and its default value as text.
 */
public class HyperParamMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String dataType;
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
