/*
 * Records one saved version of a process graph: version type and number, provider, enabled flag,
 * launch command, parameters and archive, graph XML, dependencies, properties and variables. Each
 * instance gets its key at construction and starts as an enabled local draft with no variables.
 * The memento owns the PD_ID link to its graph, and persist, merge, remove and other operations on
 * it cascade to its variables, which must reference it through their processGraphMemento field. It
 * also carries the state from Life and the ProviderKnowable and Available contracts.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.gardavan.base.interfaces.Available;
import org.gardavan.domain.core.Life;
import org.gardavan.sengee.domain.ProviderKnowable;
import org.gardavan.sengee.domain.ProviderType;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.util.bizo.UUIDUtils;
import org.hibernate.annotations.Type;

/**
 * 计算流程图备忘信息定义
 */
@Entity
@Table(name = "GEE_PG_MEMENTO", indexes = { @Index(name = "IDX_GEE_PGM_ID", columnList = "PGM_ID") })
public class GeeProcessGraphMemento extends Life implements ProviderKnowable, Available, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_VERSION = "0.1";

    // Set by the constructor from UUIDUtils.compressedUUID, not generated by JPA, so the key
    // exists before persisting.
    @Id
    @Column(name = "PGM_ID", length = 24)
    private String id;

    // Stored by constant name and non-null; the constructor's DRAFT default keeps it filled unless
    // the setter is given null.
    @Column(name = "VERSION_TYPE", nullable = false, length = 16)
    @Enumerated(EnumType.STRING)
    private VersionType versionType;

    @Column(name = "VERSION", length = 32)
    private String version;

    @Column(name = "PROVIDER_ID", length = 24)
    private String providerId;

    @Column(name = "PROVIDER_NAME", length = 128)
    private String providerName;

    // Non-null and stored by name; the constructor sets LOCAL.
    @Column(name = "PROVIDER_TYPE", nullable = false, length = 16)
    @Enumerated(EnumType.STRING)
    private ProviderType providerType;

    // Primitive, so it never reads as null; the constructor starts it at true.
    @Column(name = "ENABLED")
    private boolean enabled;

    @Column(name = "EXTERNAL_ID", length = 24)
    private String externalId;

    @Column(name = "MAIN_CMD", length = 512)
    private String mainCommand;

    @Column(name = "CMD_PARAMS", length = 512)
    private String commandParams;

    @Column(name = "MAIN_ARCHIVE", length = 512)
    private String mainArchive;

    // The three CLOB fields are read whole into Strings on load, so large graph XML is held in
    // memory with the entity.
    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "PROPS")
    private String props;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "GRAPH_XML")
    private String graphXml;

    @Lob
    @Type(type = "org.hibernate.type.MaterializedClobType")
    @Column(name = "DEPENDENCIES")
    private String dependencies;

    // Longer notes exceed the 4000-character column and fail when written.
    @Column(name = "NOTE", length = 4000)
    private String note;

    // Owning side of GeeProcessGraph.mementos; set this field to attach the memento to a graph,
    // since changes to the graph's set are not written.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PD_ID")
    private GeeProcessGraph processGraph;

    // CascadeType.ALL passes every entity operation on this memento on to its variables, including
    // removal.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "processGraphMemento", fetch = FetchType.LAZY)
    private Set<GeeGraphVariable> variables;

    // Version is left null here; only versionType, providerType, enabled and variables get
    // defaults.
    public GeeProcessGraphMemento() {
        this.id = UUIDUtils.compressedUUID();
        this.versionType = VersionType.DRAFT;
        this.providerType = ProviderType.LOCAL;
        this.enabled = true;
        this.variables = new HashSet<GeeGraphVariable>();
    }

    /**
     * 获取备忘录ID
     * 
     * @return 返回备忘录ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置备忘录ID
     * 
     * @param id
     *            备忘录ID
     */
    public void setId(String id) {
        this.id = id;
    }

    public VersionType getVersionType() {
        return versionType;
    }

    public void setVersionType(VersionType versionType) {
        this.versionType = versionType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(ProviderType providerType) {
        this.providerType = providerType;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String vendorId) {
        this.providerId = vendorId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String vendorName) {
        this.providerName = vendorName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getMainCommand() {
        return mainCommand;
    }

    public void setMainCommand(String mainCommand) {
        this.mainCommand = mainCommand;
    }

    public String getGraphXml() {
        return graphXml;
    }

    public void setGraphXml(String graphXml) {
        this.graphXml = graphXml;
    }

    public String getDependencies() {
        return dependencies;
    }

    public void setDependencies(String dependencies) {
        this.dependencies = dependencies;
    }

    public GeeProcessGraph getProcessGraph() {
        return processGraph;
    }

    public void setProcessGraph(GeeProcessGraph processGraph) {
        this.processGraph = processGraph;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Set<GeeGraphVariable> getVariables() {
        return variables;
    }

    // Replaces null with an empty set, so getVariables stays non-null after this setter.
    public void setVariables(Set<GeeGraphVariable> variables) {
        if (null == variables)
            variables = new HashSet<GeeGraphVariable>();
        this.variables = variables;
    }

    public String getMainArchive() {
        return mainArchive;
    }

    public void setMainArchive(String mainArchive) {
        this.mainArchive = mainArchive;
    }

    public String getCommandParams() {
        return commandParams;
    }

    public void setCommandParams(String commandParams) {
        this.commandParams = commandParams;
    }

    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }
}
