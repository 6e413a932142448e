/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a data source as the data-source
   server reports it; its settings are a parameters XML. */
package org.gardavan.brackets.dto;

import java.io.Serializable;

public class DataSourceDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    /** Name of the descriptor of the source, e.g. "mysql", "localFs". */
    private String sourceType;

    /** Category of the source: a DataSourceCategory name (DB, FS, APP, STREAM). */
    private String descriptorType;

    private String xmlConfiguration;

    public DataSourceDto() {
    }

    public DataSourceDto(String name, String sourceType, String descriptorType, String xmlConfiguration) {
        this.name = name;
        this.sourceType = sourceType;
        this.descriptorType = descriptorType;
        this.xmlConfiguration = xmlConfiguration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getDescriptorType() {
        return descriptorType;
    }

    public void setDescriptorType(String descriptorType) {
        this.descriptorType = descriptorType;
    }

    public String getXmlConfiguration() {
        return xmlConfiguration;
    }

    public void setXmlConfiguration(String xmlConfiguration) {
        this.xmlConfiguration = xmlConfiguration;
    }
}
