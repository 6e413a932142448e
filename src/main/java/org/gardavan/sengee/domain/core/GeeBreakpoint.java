/*
 * Maps one row of GEE_BREAKPOINT to a JPA entity keyed by a generated id of at most 24 characters.
 * Process, operator and port locate the breakpoint, while the condition and the enabled flag
 * refine it. Equality rests on the id alone.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.gardavan.domain.core.Life;
import org.hibernate.annotations.GenericGenerator;

/**
 * Stored breakpoint of a process graph: the output port of one operator where a debugged job
 * stops, with an optional condition. At most one breakpoint exists per process, operator and port.
 */
@Entity
@Table(name = "GEE_BREAKPOINT", indexes = {
        @Index(name = "IDX_GEE_BP_PROCESS_ID", columnList = "PROCESS_ID") })
public class GeeBreakpoint extends Life implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GenericGenerator(name = "UUID", strategy = "org.gardavan.domain.core.ResourceUUIDGenerator")
    @GeneratedValue(generator = "UUID")
    @Column(name = "BP_ID", length = 24)
    private String id;

    // Indexed by IDX_GEE_BP_PROCESS_ID, so fetching all breakpoints of one process needs no full
    // table scan.
    @Column(name = "PROCESS_ID", length = 24)
    private String processId;

    @Column(name = "OP_ID", length = 128)
    private String operatorId;

    @Column(name = "PORT_NAME", length = 128)
    private String portName;

    // Up to 1024 characters; the entity stores the text as given and does not check it.
    @Column(name = "BP_CONDITION", length = 1024)
    private String condition;

    // Starts true, so a breakpoint built without a call to setEnabled is active once saved.
    @Column(name = "ENABLED")
    private boolean enabled = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Hashes the id alone, which matches equals; an unsaved breakpoint has a null id and so hashes
    // to 0.
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    // Compares ids only, so two unsaved breakpoints count as equal because both ids are null; a
    // HashSet keeps just one of them until ids are assigned.
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeeBreakpoint)) {
            return false;
        }
        return Objects.equals(id, ((GeeBreakpoint) obj).id);
    }
}
