/*
 * Carries one version of a process graph or program as a serializable bean that Jackson binds,
 * skipping unknown properties. It gathers identity (id, processGraphId, version and its
 * VersionType), the provider, launch details, the graph XML, a note and audit fields. No method
 * derives or checks anything: each getter returns exactly what its setter stored.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.domain.ProviderType;
import org.gardavan.sengee.domain.VersionType;

/**
 * A version (memento) of a process graph or program (GeeProcessGraphMemento). graphXml is left
 * out in listings.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoProcessGraphMemento implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String processGraphId;

    /**
     * versionType classifies the version and version holds its text; neither is derived from the
     * other here.
     */
    private VersionType versionType;

    private String version;

    /**
     * providerId, providerName and providerType are set independently; nothing here keeps them
     * consistent with one another.
     */
    private String providerId;

    private String providerName;

    private ProviderType providerType;

    /**
     * A primitive boolean, so a memento read from JSON without this property is disabled (false).
     */
    private boolean enabled;

    private String externalId;

    /**
     * mainCommand, commandParams and mainArchive are stored as given, with no parsing or splitting
     * of the parameters.
     */
    private String mainCommand;

    private String commandParams;

    private String mainArchive;

    /**
     * props and dependencies are each one opaque string; any structure inside them is left to the
     * code that reads them.
     */
    private String props;

    /**
     * When a listing leaves this out, callers get null here, not an empty string.
     */
    private String graphXml;

    private String dependencies;

    private String note;

    private String creator;

    /**
     * Date is mutable, and the getter and setter pass the same instance through, so changing a
     * returned Date changes this memento's value too.
     */
    private Date createdTime;

    private String lastModifier;

    /**
     * Shares its Date instance with callers in the same way as createdTime.
     */
    private Date lastModifiedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessGraphId() {
        return processGraphId;
    }

    public void setProcessGraphId(String processGraphId) {
        this.processGraphId = processGraphId;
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

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(ProviderType providerType) {
        this.providerType = providerType;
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

    public String getCommandParams() {
        return commandParams;
    }

    public void setCommandParams(String commandParams) {
        this.commandParams = commandParams;
    }

    public String getMainArchive() {
        return mainArchive;
    }

    public void setMainArchive(String mainArchive) {
        this.mainArchive = mainArchive;
    }

    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(String lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }
}
