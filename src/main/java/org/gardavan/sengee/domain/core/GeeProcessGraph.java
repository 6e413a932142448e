/*
 * Describes a process graph resource: its graph type, computing framework and version, development
 * language, encryption flag, current and current-release memento ids, and a portrait CLOB. It
 * extends GeeResource with JOINED inheritance, so each subclass gets its own table joined on the
 * shared key. Jobs and mementos are the inverse side of their processGraph fields, so the foreign
 * key is written only when those entities point at this graph; adding to the sets alone writes
 * nothing. toString builds a path from the group hierarchy and the alias.
 */
package org.gardavan.sengee.domain.core;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.DevLang;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.hibernate.annotations.Type;

/**
 * 计算流程图资源定义
 */
@Entity
@Table(name = "GEE_PROC_GRAPH", indexes = { @Index(name = "IDX_GPG_G_URI", columnList = "GROUP_URI") })
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeProcessGraph extends GeeResource implements GroupedResourceAware {
    private static final long serialVersionUID = 1L;

    // Both values equal field names, so they can name these properties in queries by property.
    public static final String FIELD_GRAPH_TYPE = "graphType";

    public static final String FIELD_CFW = "computionFramework";

    @Column(name = "GRAPH_TYPE", length = 32)
    private String graphType;

    @Enumerated(EnumType.STRING)
    @Column(name = "CMP_FMWK", length = 32)
    private ComputionFramework computionFramework;

    @Column(name = "CF_VER", length = 32)
    private String cfVersion;

    @Enumerated(EnumType.STRING)
    @Column(name = "DEV_LANG", length = 16)
    private DevLang devLang;

    @Column(name = "ENCRYPT")
    private boolean encrypt;

    // The two memento ids are plain strings, not relations, so they are not checked against the
    // mementos set.
    @Column(name = "CM_ID")
    private String currentMementoId;

    @Column(name = "CRM_ID")
    private String currentReleaseMementoId;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PORTRAIT")
    private String portrait;

    // Inverse side of GeeProcessJob.processGraph; changing this set alone does not change the
    // database.
    @OneToMany(mappedBy = "processGraph")
    private Set<GeeProcessJob> processJobs;

    // Inverse side of GeeProcessGraphMemento.processGraph (column PD_ID); the memento must point
    // here to be linked.
    @OneToMany(mappedBy = "processGraph")
    private Set<GeeProcessGraphMemento> mementos;

    // Owning side of the group link through GROUP_ID, loaded lazily.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "GROUP_ID")
    private GeeGroup group;

    // Defaults: resource type "/PrcGraph", framework oyez, language SenFlow, no encryption, and
    // empty job and memento sets so callers can add without null checks.
    public GeeProcessGraph() {
        setResourceType("/PrcGraph");
        this.computionFramework = ComputionFramework.oyez;
        this.devLang = DevLang.SenFlow;
        this.encrypt = false;
        this.processJobs = new HashSet<GeeProcessJob>();
        this.mementos = new HashSet<GeeProcessGraphMemento>();
    }

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

    public ComputionFramework getComputionFramework() {
        return computionFramework;
    }

    public void setComputionFramework(ComputionFramework computionFramework) {
        this.computionFramework = computionFramework;
    }

    public String getCfVersion() {
        return cfVersion;
    }

    public void setCfVersion(String cfVersion) {
        this.cfVersion = cfVersion;
    }

    public DevLang getDevLang() {
        return devLang;
    }

    public void setDevLang(DevLang devLang) {
        this.devLang = devLang;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getCurrentMementoId() {
        return currentMementoId;
    }

    public void setCurrentMementoId(String currentMementoId) {
        this.currentMementoId = currentMementoId;
    }

    public String getCurrentReleaseMementoId() {
        return currentReleaseMementoId;
    }

    public void setCurrentReleaseMementoId(String currentReleaseMementoId) {
        this.currentReleaseMementoId = currentReleaseMementoId;
    }

    public Set<GeeProcessGraphMemento> getMementos() {
        return mementos;
    }

    public void setMementos(Set<GeeProcessGraphMemento> mementos) {
        this.mementos = mementos;
    }

    public Set<GeeProcessJob> getProcessJobs() {
        return processJobs;
    }

    // Turns null into an empty set, so getProcessJobs never returns null after this setter;
    // setMementos has no such guard.
    public void setProcessJobs(Set<GeeProcessJob> processJobs) {
        if (null == processJobs)
            processJobs = new HashSet<GeeProcessJob>();
        this.processJobs = processJobs;
    }

    @Override
    public GeeGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(GeeGroup group) {
        this.group = group;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    @Override
    public String toString() {
        // Example: group chain Root > A > B > C with the graph in C. C and B each have a
        // grandparent and are prefixed, giving "B/C/"; at A the grandparent is null, so the loop
        // stops and the result is "B/C/" plus the alias. A null group, or a group in the top two
        // levels, yields only the alias.
        GeeGroup p = group;
        StringBuilder sb = new StringBuilder();
        // prefix the aliases of all groups below the two topmost levels
        while (null != p) {
            // Stops before adding a group that lacks a grandparent, so the two topmost levels
            // never show in the path.
            if (null == p.getParent() || null == p.getParent().getParent())
                break;
            // Inserting at index 0 builds the path from leaf to root while keeping root-first
            // order in the text.
            sb.insert(0, '/');
            sb.insert(0, p.getAlias());
            p = p.getParent();
        }
        sb.append(getAlias());
        return sb.toString();
    }
}
