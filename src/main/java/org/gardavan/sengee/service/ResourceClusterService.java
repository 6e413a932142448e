/*
 * Declares resource cluster create, update, delete, list and get over DtoResourceCluster, plus
 * reads of a cluster's queues, nodes, node info and quota descriptors by cluster id.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoResourceCluster;
import org.gardavan.sengee.dto.DtoResourceQuotaDescriptor;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.resclu.ResourceQueue;

public interface ResourceClusterService {

    DtoResourceCluster create(DtoResourceCluster dtoResourceCluster);

    DtoResourceCluster update(DtoResourceCluster dtoResourceCluster);

    /**
     * Takes a group id along with the cluster id.
     */
    DtoResourceCluster delete(String id, String groupId);

    List<DtoResourceCluster> list();

    DtoResourceCluster get(String id);

    List<ResourceQueue> getResourceQueues(String id);

    List<ResourceClusterNode> getClusterNodes(String id);

    /**
     * Returns one ResourceClusterNode, the same type that getClusterNodes returns as a list.
     */
    ResourceClusterNode getClusterInfo(String id);

    List<DtoResourceQuotaDescriptor> getResourceQuotaDescriptors(String id);

    /**
     * Overload that reads quota descriptors by ResourceClusterType instead of by cluster id.
     */
    List<DtoResourceQuotaDescriptor> getResourceQuotaDescriptors(
            ResourceClusterType clusterType);
}
