/*
 * Defines the persisted record of one input or output style of an operator, mapped to table
 * GEE_IO_STYLE. The operator and the process graph memento are referenced only by id strings, not
 * by JPA associations, so loading a style never joins or loads those rows. The media type is the
 * only column declared non-null, so it must be set before the row is written.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.gardavan.sengee.io.MediaType;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_IO_STYLE", indexes = { @Index(name = "IDX_GEE_IS_ID", columnList = "IS_ID") })
public class GeeIOStyle implements Serializable {
    private static final long serialVersionUID = 6954084110189435047L;

    // Hibernate fills the id from the "UUID" generator when the entity is persisted, so a new
    // instance has a null id until then; the column holds at most 24 characters.
    @Id
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    @GeneratedValue(generator = "UUID")
    @Column(name = "IS_ID", length = 24)
    private String id;

    // Kept as a plain id string with no relation, so deleting the operator leaves this value
    // unchanged.
    @Column(name = "OP_ID", length = 24)
    private String operatorId;

    @Column(name = "OP_NAME", length = 256)
    private String operatorName;

    // Both flags are primitive booleans, so an unset style is stored as false rather than NULL.
    @Column(name = "INPUT")
    private boolean input;

    @Column(name = "SOLID")
    private boolean solid;

    @Column(name = "ETITY_TYPE", length = 32)
    private String entityType;

    // Stored by constant name, so renaming a MediaType constant makes existing rows unreadable; a
    // null value fails when the row is written.
    @Column(name = "MEDIA_TYPE", nullable = false, length = 32)
    @Enumerated(EnumType.STRING)
    private MediaType mediaType;

    // MaterializedClobType reads the whole CLOB into this String on load, instead of handing out a
    // lazy Clob handle.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "CS_METADATA")
    private String columnSetMetadata;

    // Only the memento's id is stored, with no foreign key mapping, so it may point at a memento
    // that no longer exists.
    @Column(name = "MEMENTO_ID", length = 24)
    private String processGraphMementoId;

    /**
     * 获取资源ID
     * 
     * @return 返回资源ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置资源ID
     * 
     * @param id
     *            资源ID
     */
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
