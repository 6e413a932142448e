/*
 * Maps one row of GEE_SPACE_RELATION to a JPA entity that ties a space id to a resource id and
 * type under a relation type. Its id is set in Java when the object is created, not by a JPA
 * generator.
 */
package org.gardavan.sengee.domain.spc;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.gardavan.util.bizo.UUIDUtils;

/**
 * Links a resource space to one of its resources: the root group of each group type, or a
 * resource assigned to the space (relation type "assign").
 */
@Entity
@Table(name = "GEE_SPACE_RELATION", indexes = {
        @Index(name = "IDX_GEE_SPR_SPACE_ID", columnList = "SPACE_ID") })
public class GeeSpaceRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    // Each new instance takes a fresh UUIDUtils.compressedUUID() value, so the id is known before
    // the row is saved; an instance loaded by JPA gets the stored id instead.
    @Id
    @Column(name = "REL_ID", length = 24)
    private String id = UUIDUtils.compressedUUID();

    // Indexed by IDX_GEE_SPR_SPACE_ID, which serves lookups of every relation of one space.
    @Column(name = "SPACE_ID", length = 128)
    private String resSpaceId;

    @Column(name = "RESOURCE_ID", length = 128)
    private String resourceId;

    @Column(name = "RESOURCE_TYPE", length = 128)
    private String resourceType;

    // Free text of at most 32 characters; no enum restricts its values.
    @Column(name = "REL_TYPE", length = 32)
    private String relationType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResSpaceId() {
        return resSpaceId;
    }

    public void setResSpaceId(String resSpaceId) {
        this.resSpaceId = resSpaceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }
}
