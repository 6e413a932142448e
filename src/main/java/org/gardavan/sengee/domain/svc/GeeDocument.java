/*
 * Maps one row of GEE_DOCUMENT to a JPA entity that holds a whole document in memory. It keeps a
 * generated id, a name and extension, the owner id and related type that group documents, the raw
 * bytes and a modification time.
 */
package org.gardavan.sengee.domain.svc;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A stored document: the bytes of a task result, a task log, a model or a model template. It
 * belongs to an owner (task, model memento, template...) and is told apart by its related type
 * ("result", "log", "model", "modelTemplate"...) and its name.
 */
@Entity
@Table(name = "GEE_DOCUMENT", indexes = { @Index(name = "IDX_GEE_DOC_OWNER_ID", columnList = "OWNER_ID") })
public class GeeDocument implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    @GeneratedValue(generator = "UUID")
    @Column(name = "DOC_ID", length = 24)
    private String id;

    @Column(name = "DOC_NAME", length = 256)
    private String name;

    @Column(name = "EXT_NAME", length = 64)
    private String extendName;

    // Indexed by IDX_GEE_DOC_OWNER_ID, so the documents of one owner are found without a full
    // scan. The column takes up to 128 characters, wider than the 24 of the document id itself.
    @Column(name = "OWNER_ID", length = 128)
    private String ownerId;

    @Column(name = "RELATED_TYPE", length = 64)
    private String relatedType;

    // The full content sits in this array as one large object. Reading a document therefore loads
    // all of its bytes at once, and a large document costs that much heap.
    @Lob
    @Column(name = "DOC_DATA")
    private byte[] data;

    // Stored with both date and time. The entity never sets this field itself, so whoever saves a
    // document must set it, or it stays null.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LAST_MODIFIED_TIME")
    private Date lastModifiedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtendName() {
        return extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getRelatedType() {
        return relatedType;
    }

    public void setRelatedType(String relatedType) {
        this.relatedType = relatedType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
