/*
 * Mutable serializable bean that carries the identity, resource descriptor and module data plus
 * the GroupParameter settings of one settings service, and is what
 * SettingsServiceManable.createSettingsService takes as input.
 */
package org.gardavan.sengee.service;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing its
 * fields or methods can stop older serialized forms from being read.
 */
public class SettingsServiceEntry implements Serializable
{
    protected String id;

    protected String name;

    protected String resourceDescriptorId;

    protected String resourceDescriptorType;

    protected String moduleName;

    /**
     * Serializing this bean succeeds only if this value is null or itself serializable; the getter
     * and setter hand over the same reference without copying, and every field starts null.
     */
    protected GroupParameter groupParameter;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getResourceDescriptorId()
    {
        return resourceDescriptorId;
    }

    public void setResourceDescriptorId(String resourceDescriptorId)
    {
        this.resourceDescriptorId = resourceDescriptorId;
    }

    public String getResourceDescriptorType()
    {
        return resourceDescriptorType;
    }

    public void setResourceDescriptorType(String resourceDescriptorType)
    {
        this.resourceDescriptorType = resourceDescriptorType;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public GroupParameter getGroupParameter()
    {
        return groupParameter;
    }

    public void setGroupParameter(GroupParameter groupParameter)
    {
        this.groupParameter = groupParameter;
    }
}
