/*
 * Returns cluster descriptors for a ComputionFramework. Every getter takes the framework, and the
 * resource-cluster getters also take a ResourceClusterType, the same type that
 * getResourceClusterTypes returns as a list for a framework.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.cmpclu.ComputionClusterDescriptor;
import org.gardavan.sengee.cmpclu.ResourceClusterDescriptor;
import org.gardavan.sengee.cmpclu.WorkNodeDescriptor;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dto.DtoResourceClusterDescriptor;
import org.gardavan.sengee.dto.DtoWorkNodeDescriptor;
import org.gardavan.sengee.resclu.ResourceClusterType;

public interface ComputionClusterService {

    /**
     * Same arguments as getResourceClusterDescriptor, but the result is the DTO type from the dto
     * package rather than the cmpclu descriptor.
     */
    DtoResourceClusterDescriptor getDtoResourceClusterDescriptor(
            ComputionFramework framework, ResourceClusterType resourceClusterType);

    /**
     * DTO counterpart of getWorkNodeDescriptor, taking the same single framework argument.
     */
    DtoWorkNodeDescriptor getDtoWorkNodeDescriptor(ComputionFramework framework);

    ResourceClusterDescriptor getResourceClusterDescriptor(
            ComputionFramework framework,
            ResourceClusterType resourceClusterType);

    WorkNodeDescriptor getWorkNodeDescriptor(ComputionFramework framework);

    ComputionClusterDescriptor getComputionClusterDescriptor(
            ComputionFramework framework);

    List<ResourceClusterType> getResourceClusterTypes(ComputionFramework framework);
}
