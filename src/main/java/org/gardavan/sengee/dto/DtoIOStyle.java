/*
 * Serializable bean that describes one input or output of an operator: the owning operator's id
 * and name, direction and solid flags, entity and media types, and a column set description string
 * with its process graph memento id. Setters store values unchecked.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

import org.gardavan.sengee.io.MediaType;

public class DtoIOStyle implements Serializable {
    /**
     * Identical to the serialVersionUID in DtoColumnSetMetadata.
     */
    private static final long serialVersionUID = 6954084110189435047L;
    private String id;
    private String operatorId;
    private String operatorName;
    /**
     * Unset means output, since a boolean field starts false; call setInput(true) to mark an
     * input.
     */
    private boolean input; // IO的方向，output/input两类
    /**
     * Also starts false until set, and isSolid returns the stored value unchanged.
     */
    private boolean solid; // IO的类型，Solid/Adapted两类
    private String entityType;
    private MediaType mediaType;
    /**
     * The same pair of fields as in DtoColumnSetMetadata, with the column set kept as one unparsed
     * string.
     */
    private String columnSetMetadata;
    private String processGraphMementoId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public boolean isInput() {
        return input;
    }

    public void setInput(boolean input) {
        this.input = input;
    }

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getColumnSetMetadata() {
        return columnSetMetadata;
    }

    public void setColumnSetMetadata(String columnSetMetadata) {
        this.columnSetMetadata = columnSetMetadata;
    }

    public String getProcessGraphMementoId() {
        return processGraphMementoId;
    }

    public void setProcessGraphMementoId(String processGraphMementoId) {
        this.processGraphMementoId = processGraphMementoId;
    }
}
