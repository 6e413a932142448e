/*
 * Holds the work node part of a cluster description, a parameter group and a list of compox
 * descriptors, set by ComputionClusterDescriptorFormatter from the workNode element.
 */
package org.gardavan.sengee.cmpclu;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;

public class WorkNodeDescriptor implements Serializable {

    /**
     * Null when the workNode element has no parameters child, whereas the compox list defaults to
     * empty.
     */
    protected GroupParameter groupParameter;
    protected List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();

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
