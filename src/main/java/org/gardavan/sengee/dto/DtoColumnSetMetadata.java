/*
 * Serializable bean that ties a column set description, kept as one unparsed string, to a port
 * name and a process graph memento id. It also has its own id, and its setters store values with
 * no checks, so any field may stay null.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

public class DtoColumnSetMetadata implements Serializable {
    /**
     * The same value as the serialVersionUID in DtoIOStyle.
     */
    private static final long serialVersionUID = 6954084110189435047L;
    private String id;
    private String processGraphMementoId;
    private String portName;
    private String columnSetMetadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessGraphMementoId() {
        return processGraphMementoId;
    }

    public void setProcessGraphMementoId(String processGraphMementoId) {
        this.processGraphMementoId = processGraphMementoId;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(String columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }
}
