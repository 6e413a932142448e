/*
 * Declares what a computation cluster description offers: its work node, its supported resource
 * cluster types with their descriptors, and translation of a parameter group into dispatch and
 * running property maps.
 */
package org.gardavan.sengee.cmpclu;

import java.util.List;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.resclu.ResourceClusterType;

public interface ComputionClusterDescriptor {

    WorkNodeDescriptor getWorkNodeDescriptor();

    List<ResourceClusterType> getSupportedResourceClusters();

    List<ResourceClusterDescriptor> getAllResourceClusterDescriptors();

    ResourceClusterDescriptor getResourceClusterDescriptor(ResourceClusterType resourceClusterType);

    Map<String, String[]> translate2DispatchProps(GroupParameter groupParameter);

    Map<String, String> translate2RunningProps(GroupParameter groupParameter);
}
