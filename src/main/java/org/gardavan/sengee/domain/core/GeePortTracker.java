/*
 * Stores a snapshot of one port's execution counters and rates, linked to its operator tracker and
 * process task. The id is set in each constructor, not by a JPA generator, so every instance has a
 * key before it is persisted. The copying constructor fills only the port name and the five
 * counters and rates from a PortTracker, so the caller still sets the process task id and the
 * operator tracker afterwards. Feature states live only in memory and are lost on save and reload.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.domain.svc.GeeFeatureState;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.util.bizo.UUIDUtils;

/**
 * 端口执行跟踪器
 */
@Entity
@Table(name = "GEE_PORT_TRACKER", indexes = { @Index(name = "IDX_GEE_PTR_ID", columnList = "PTR_ID"),
        @Index(name = "IDX_GEE_PT_TCK_PT_ID", columnList = "PT_ID") })
public class GeePortTracker implements Serializable {
    private static final long serialVersionUID = 1L;

    // No @GeneratedValue, so the value set by the constructors or by setId is the key that is
    // written.
    @Id
    @Column(name = "PTR_ID", length = 24)
    private String id;

    @Column(name = "PORT", length = 32)
    private String portName;

    // The three counts are primitive longs, so a tracker that copied nothing stores 0 rather than
    // NULL.
    @Column(name = "PA_COUNT")
    private long packetCount;

    @Column(name = "P_COUNT")
    private long processedCount;

    @Column(name = "MAXC_COUNT")
    private long maxCachedCount;

    // Rates are copied as given from PortTracker; nothing here computes or bounds them.
    @Column(name = "IN_RATE")
    private double inputRate;

    @Column(name = "OUT_RATE")
    private double outputRate;

    // Indexed by IDX_GEE_PT_TCK_PT_ID to look up trackers by task; a plain string, not a relation.
    @Column(name = "PT_ID", length = 24)
    private String processTaskId;

    // Owning side of the link through TRACKER_ID; loaded lazily, so reading it outside an open
    // session can fail.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRACKER_ID")
    private GeeOperatorTracker operatorTracker;

    // @Transient keeps the set out of the table; it starts empty, but setFeatureStates accepts
    // null.
    @Transient
    private Set<GeeFeatureState> featureStates = new HashSet<GeeFeatureState>();

    public GeePortTracker() {
        this.id = UUIDUtils.compressedUUID();
    }

    // Throws NullPointerException with the message "portTracker is null!" for a null argument,
    // before any field is set.
    public GeePortTracker(PortTracker portTracker) {
        Validate.notNull(portTracker, "portTracker is null!");
        // Gets a new compressed UUID rather than copying any id from the source tracker.
        this.id = UUIDUtils.compressedUUID();
        this.portName = portTracker.getName();
        this.packetCount = portTracker.getPacketCount();
        this.processedCount = portTracker.getProcessedCount();
        this.maxCachedCount = portTracker.getMaxCachedCount();
        this.inputRate = portTracker.getInputRate();
        this.outputRate = portTracker.getOutputRate();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public long getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(long packetCount) {
        this.packetCount = packetCount;
    }

    public long getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(long processedCount) {
        this.processedCount = processedCount;
    }

    public long getMaxCachedCount() {
        return maxCachedCount;
    }

    public void setMaxCachedCount(long maxCachedCount) {
        this.maxCachedCount = maxCachedCount;
    }

    public double getInputRate() {
        return inputRate;
    }

    public void setInputRate(double inputRate) {
        this.inputRate = inputRate;
    }

    public double getOutputRate() {
        return outputRate;
    }

    public void setOutputRate(double outputRate) {
        this.outputRate = outputRate;
    }

    public GeeOperatorTracker getOperatorTracker() {
        return operatorTracker;
    }

    public void setOperatorTracker(GeeOperatorTracker operatorTracker) {
        this.operatorTracker = operatorTracker;
    }

    public Set<GeeFeatureState> getFeatureStates() {
        return featureStates;
    }

    public void setFeatureStates(Set<GeeFeatureState> featureStates) {
        this.featureStates = featureStates;
    }

    public String getProcessTaskId() {
        return processTaskId;
    }

    public void setProcessTaskId(String processTaskId) {
        this.processTaskId = processTaskId;
    }
}
