/*
 * Describes one port as a serializable bean that Jackson binds, ignoring unknown properties. It
 * carries names, a flow data type string, a PortIOType and column set metadata, all null until
 * set.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.domain.PortIOType;

/**
 * A port of an operator or a process: name, display alias, flow data type and direction.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoPort implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    /**
     * A free string rather than a type; nothing here checks it against known data types.
     */
    private String flowDataType;

    private PortIOType portIOType;

    /**
     * Held as a single string; this class neither parses nor checks its content.
     */
    private String columnSetMetadata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFlowDataType() {
        return flowDataType;
    }

    public void setFlowDataType(String flowDataType) {
        this.flowDataType = flowDataType;
    }

    public PortIOType getPortIOType() {
        return portIOType;
    }

    public void setPortIOType(PortIOType portIOType) {
        this.portIOType = portIOType;
    }

    public String getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(String columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }
}
