/*
 * Persists one directed, typed edge from a source process to a destination process, each end
 * optionally narrowed to a memento id, so that a process graph is stored as rows of a single
 * table. Each row gets its own generated key. Both process id columns are indexed, so edges can be
 * found from either end. Equality and hashing use only the five endpoint and type fields. Two rows
 * with different keys or ordinals but the same endpoints therefore collapse to one element in a
 * HashSet.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_PG_RELATION",
        indexes = { @Index(name = "IDX_GEE_SRCG_ID", columnList = ("SRC_P_ID")),
                @Index(name = "IDX_GEE_DSTG_ID", columnList = ("DST_P_ID")) })
public class ProcessGraphRelation implements Serializable {
    private static final long serialVersionUID = 6954084110189435047L;

    // The key is filled by the field initializer, so every instance has an id before persist,
    // including one built through the no-arg constructor. When JPA loads a row, field access then
    // replaces it with the stored value.
    @Id
    @Column(name = "REL_ID", length = 24)
    private String id = UUIDUtils.compressedUUID();

    // Ordinal is stored but left out of equals and hashCode, so renumbering edges does not change
    // their identity in a set or map.
    @Column(name = "ORDINAL")
    private int ordinal;

    @Column(name = "SRC_P_ID", length = 24)
    private String srcProcessId;

    @Column(name = "SRC_M_ID", length = 24)
    private String srcMementoId;

    @Column(name = "REL_TYPE", length = 32)
    private String relationType;

    @Column(name = "DST_P_ID", length = 24)
    private String dstProcessId;

    @Column(name = "DST_M_ID", length = 24)
    private String dstMementoId;

    public ProcessGraphRelation() {
    }

    // The id is not a parameter here; it keeps the value generated by the field initializer.
    public ProcessGraphRelation(int ordinal, String srcProcessId,
            String srcMementoId, String relationType, String dstProcessId,
            String dstMementoId) {
        this.ordinal = ordinal;
        this.srcProcessId = srcProcessId;
        this.srcMementoId = srcMementoId;
        this.relationType = relationType;
        this.dstProcessId = dstProcessId;
        this.dstMementoId = dstMementoId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getSrcProcessId() {
        return srcProcessId;
    }

    public void setSrcProcessId(String srcProcessId) {
        this.srcProcessId = srcProcessId;
    }

    public String getSrcMementoId() {
        return srcMementoId;
    }

    public void setSrcMementoId(String srcMementoId) {
        this.srcMementoId = srcMementoId;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getDstProcessId() {
        return dstProcessId;
    }

    public void setDstProcessId(String dstProcessId) {
        this.dstProcessId = dstProcessId;
    }

    public String getDstMementoId() {
        return dstMementoId;
    }

    public void setDstMementoId(String dstMementoId) {
        this.dstMementoId = dstMementoId;
    }

    @Override
    public int hashCode() {
        // must agree with equals, which compares the endpoints only
        return Objects.hash(srcProcessId, srcMementoId, relationType,
                dstProcessId, dstMementoId);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, so no separate null check is needed,
        // and it accepts subclass instances as well.
        if (!(obj instanceof ProcessGraphRelation)) {
            return false;
        }

        ProcessGraphRelation pgr = (ProcessGraphRelation) obj;
        // Objects.equals treats two nulls as equal. For example, two edges P1 to P2 of the same
        // type, with null memento ids on both sides, are equal even if their ids and ordinals
        // differ.
        if (!Objects.equals(srcProcessId, pgr.srcProcessId)) {
            return false;
        }

        if (!Objects.equals(srcMementoId, pgr.srcMementoId)) {
            return false;
        }

        if (!Objects.equals(relationType, pgr.relationType)) {
            return false;
        }

        if (!Objects.equals(dstProcessId, pgr.dstProcessId)) {
            return false;
        }

        if (!Objects.equals(dstMementoId, pgr.dstMementoId)) {
            return false;
        }

        return true;
    }
}
