/*
 * Records one link between a process and a memento: the relation's own id, its ordinal position,
 * the process id and alias, the memento id and version, a relation type label and a forward flag.
 * It is a Serializable bean with no logic; nothing here checks or derives any field.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;

public class DtoProcessGraphRelation implements Serializable {
    /**
     * An explicit serial id keeps stored forms readable while it stays unchanged, even if the
     * class shape would yield a different computed one.
     */
    private static final long serialVersionUID = 6954084110189435047L;
    private String id;
    /**
     * Zero by default; the class enforces no range or uniqueness for it.
     */
    private int ordinal;
    private String processId;
    private String processAlias;
    private String mementoId;
    private String mementoVersion;
    private String relationType;
    /**
     * False until set, so a relation built without setForward reads as not forward.
     */
    private boolean forward;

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

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getMementoId() {
        return mementoId;
    }

    public void setMementoId(String mementoId) {
        this.mementoId = mementoId;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getProcessAlias() {
        return processAlias;
    }

    public void setProcessAlias(String processAlias) {
        this.processAlias = processAlias;
    }

    public String getMementoVersion() {
        return mementoVersion;
    }

    public void setMementoVersion(String mementoVersion) {
        this.mementoVersion = mementoVersion;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public boolean isForward() {
        return forward;
    }
}
