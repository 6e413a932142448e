/*
 * Carries one resource quota as a serializable bean that Jackson binds, skipping unknown
 * properties. Instead of extending DtoGeeResource, it declares its own identity, ordering,
 * enablement and audit fields, and it adds oyezNodesTag. Nothing is computed: each getter returns
 * what its setter stored.
 */
package org.gardavan.sengee.dto;

import java.io.Serializable;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;

/**
 * A resource quota of a cluster (ResourceQuotaDescriptor); oyezNodesTag selects the nodes of
 * the quota.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoResourceQuotaDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String alias;

    private String uri;

    /**
     * tags and oyezNodesTag are separate strings; nothing here splits either one or links the two.
     */
    private String tags;

    private String oyezNodesTag;

    /**
     * A primitive int that defaults to 0, so quotas sent without an ordinal all share 0, and any
     * ordering by it must handle ties.
     */
    private int ordinal;

    /**
     * A primitive boolean, so an omitted value reads as false and the quota counts as disabled.
     */
    private boolean enabled;

    private String creator;

    /**
     * Neither getter nor setter copies the audit dates, so callers share their Date instances.
     */
    private Date createdTime;

    private String lastModifier;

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOyezNodesTag() {
        return oyezNodesTag;
    }

    public void setOyezNodesTag(String oyezNodesTag) {
        this.oyezNodesTag = oyezNodesTag;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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
