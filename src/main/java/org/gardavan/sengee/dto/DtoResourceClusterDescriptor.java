/*
 * Holds a resource cluster's type, a group parameter string and a compoxDescriptors string, with
 * plain accessors.
 */
package org.gardavan.sengee.dto;

import org.gardavan.sengee.resclu.ResourceClusterType;

/**
 * This class has no ignoreUnknown annotation, so unknown JSON fields are handled by the mapper's
 * own setting; the fields are protected so subclasses can reach them.
 */
public class DtoResourceClusterDescriptor {
    protected ResourceClusterType resourceClusterType;
    protected String groupParameter;
    protected String compoxDescriptors;

    public ResourceClusterType getResourceClusterType() {
        return resourceClusterType;
    }

    public void setResourceClusterType(ResourceClusterType resourceClusterType) {
        this.resourceClusterType = resourceClusterType;
    }

    public String getGroupParameter() {
        return groupParameter;
    }

    public void setGroupParameter(String groupParameter) {
        this.groupParameter = groupParameter;
    }

    public String getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(String compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }
}
