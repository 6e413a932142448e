/*
 * Holds what the descriptor file says about one resource cluster: its type, its parameter group
 * and its compox descriptors. ComputionClusterDescriptorFormatter fills it through the setters,
 * and AbstractComputionClusterDescriptor looks it up by type.
 */
package org.gardavan.sengee.cmpclu;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.sengee.resclu.ResourceClusterType;

public class ResourceClusterDescriptor implements Serializable {

    protected ResourceClusterType resourceClusterType;
    /**
     * Stays null when the resourceCluster element has no parameters child.
     */
    protected GroupParameter groupParameter;
    /**
     * Starts as an empty list, so a cluster without compoxes yields an empty list rather than
     * null; the setter swaps in whatever list it is given.
     */
    protected List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();

    public ResourceClusterType getResourceClusterType() {
        return resourceClusterType;
    }

    public void setResourceClusterType(ResourceClusterType resourceClusterType) {
        this.resourceClusterType = resourceClusterType;
    }

    public GroupParameter getGroupParameter() {
        return groupParameter;
    }

    public void setGroupParameter(GroupParameter groupParameter) {
        this.groupParameter = groupParameter;
    }

    public List<CompoxDescriptor> getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }
}
