/*
 * Manages resource clusters stored through Spring Data repositories and queries live YARN clusters
 * for their queues and nodes. Creating a cluster also saves one quota descriptor named after its
 * alias. Update renames that descriptor to follow a changed alias. Delete detaches job schedule
 * profiles from the cluster's descriptors, then removes the descriptors and finally the cluster.
 * Entities reach callers through toDto, which parses the JSON props column back into a map, the
 * reverse of the Gson serialisation done in create and update; getClusterInfo builds on
 * getClusterNodes to total node capacity.
 */
package org.gardavan.sengee.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.sengee.domain.clu.ResourceCluster;
import org.gardavan.sengee.domain.clu.ResourceQuotaDescriptor;
import org.gardavan.sengee.dto.DtoResourceCluster;
import org.gardavan.sengee.dto.DtoResourceQuotaDescriptor;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.JobScheduleProfileRepository;
import org.gardavan.sengee.repository.ResourceClusterRepository;
import org.gardavan.sengee.repository.ResourceQuotaDescriptorRepository;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.resclu.ResourceQueue;
import org.gardavan.sengee.resclu.yarn.YarnWsV1Client;
import org.gardavan.sengee.service.ResourceClusterService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.OrdinalUtils;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Class-level transaction with rollbackFor Throwable, so every public method rolls back on checked
 * as well as unchecked exceptions, including the SengeeRuntimeException that wraps YARN
 * IOExceptions.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class ResourceClusterManager implements ResourceClusterService {
    @Autowired
    protected ResourceClusterRepository resourceClusterRepository;
    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;
    @Autowired
    private ResourceQuotaDescriptorRepository resourceQuotaDescriptorRepository;
    @Autowired
    protected JobScheduleProfileRepository jobScheduleProfileRepository;

    /**
     * Ascending by ordinal, which create fills from OrdinalUtils.generateTimeOrdinal; list() uses
     * this sort so clusters come back in ordinal order.
     */
    protected Sort sort = Sort.by(new Sort.Order(Sort.Direction.ASC, "ordinal"));

    @Override
    public DtoResourceCluster create(DtoResourceCluster dtoResourceCluster) {
        // Passes a null id because no record exists yet, along with whatever cluster already holds
        // this alias.
        validateAliasRepeated(null, resourceClusterRepository.findByAlias(dtoResourceCluster.getAlias()), dtoResourceCluster.getAlias());
        ResourceCluster resourceCluster = new ResourceCluster();
        resourceCluster.setServiceAddress(dtoResourceCluster.getServiceAddress());
        resourceCluster.setClusterType(dtoResourceCluster.getClusterType());
        resourceCluster.setAlias(dtoResourceCluster.getAlias());
        //集群的名称同别名保持一致，在创建集群的时候不作为属性开放
        resourceCluster.setName(dtoResourceCluster.getAlias());
        resourceCluster.setTags(dtoResourceCluster.getTags());
        resourceCluster.setOrdinal(OrdinalUtils.generateTimeOrdinal());
        resourceCluster.setProps(GsonUtils.toJson(dtoResourceCluster.getPropsMap()));
        // Flushed before the quota descriptor is built, so the descriptor links to the saved
        // instance returned here.
        resourceCluster = resourceClusterRepository.saveAndFlush(resourceCluster);

        // Each new cluster gets one quota descriptor whose name is the alias; update and delete
        // look descriptors up again by cluster id.
        ResourceQuotaDescriptor resourceQuotaDescriptor = new ResourceQuotaDescriptor();
        resourceQuotaDescriptor.setName(resourceCluster.getAlias());
        resourceQuotaDescriptor.setResourceCluster(resourceCluster);

        resourceQuotaDescriptorRepository.saveAndFlush(resourceQuotaDescriptor);

        return toDto(resourceCluster);
    }

    @Override
    public DtoResourceCluster update(DtoResourceCluster dtoResourceCluster) {
        ResourceCluster resourceCluster = serviceManagerHelper.getAndCheckResourceCluster(dtoResourceCluster.getId());

        // Checked before the alias check and before any field changes, so an unmodifiable cluster
        // is rejected without touching its entity.
        if(!resourceCluster.isModifiable()) {
            throw new SengeeRuntimeException("无法修改的资源集群");
        }

        // Passes the cluster's own id here, where create passes null, together with whatever
        // cluster currently holds the requested alias.
        validateAliasRepeated(resourceCluster.getId(),resourceClusterRepository.findByAlias(dtoResourceCluster.getAlias()), dtoResourceCluster.getAlias());

        resourceCluster.setAlias(dtoResourceCluster.getAlias());
        //集群的名称同别名保持一致，在创建集群的时候不作为属性开放
        resourceCluster.setName(dtoResourceCluster.getAlias());
        GeeLifeFiller.onUpdated(resourceCluster, dtoResourceCluster.getPrincipal());
        resourceCluster.setProps(GsonUtils.toJson(dtoResourceCluster.getPropsMap()));
        resourceCluster.setServiceAddress(dtoResourceCluster.getServiceAddress());
        // Tags are kept when the DTO sends null or an empty string, whereas props and service
        // address above are always overwritten.
        if(StringUtils.isNotEmpty(dtoResourceCluster.getTags())) {
            resourceCluster.setTags(dtoResourceCluster.getTags());
        }

        resourceCluster = resourceClusterRepository.saveAndFlush(resourceCluster);
        List<ResourceQuotaDescriptor> resourceQuotaDescriptors = resourceQuotaDescriptorRepository.findByResourceClusterId(resourceCluster.getId());

        // Only the first descriptor found is renamed to the new alias; when none is found the
        // rename is skipped and the cluster update still stands.
        if(resourceQuotaDescriptors.size() >= 1) {
            ResourceQuotaDescriptor resourceQuotaDescriptor = resourceQuotaDescriptors.get(0);
            resourceQuotaDescriptor.setName(resourceCluster.getAlias());
            resourceQuotaDescriptorRepository.save(resourceQuotaDescriptor);
        }
        return toDto(resourceCluster);
    }

    private void validateAliasRepeated(String id, ResourceCluster resourceCluster, String alias) {
        ResourceValidateHelper.validateUnique(id, resourceCluster, "00000802.msg", alias);
    }

    @Override
    public DtoResourceCluster delete(String principal, String id) {
        ResourceCluster resourceCluster = serviceManagerHelper.getAndCheckResourceCluster(id);

        // Collects descriptor ids so both sever calls on job schedule profiles run with them
        // before the descriptors are deleted; descriptors then go before the cluster they
        // reference.
        List<ResourceQuotaDescriptor> resourceQuotaDescriptors = resourceQuotaDescriptorRepository.findByResourceClusterId(id);
        List<String> ids = new ArrayList<>();
        resourceQuotaDescriptors.forEach(value -> {ids.add(value.getId());});

        jobScheduleProfileRepository.severComputionResource(ids);
        jobScheduleProfileRepository.severSecondComputionResource(ids);

        resourceQuotaDescriptorRepository.deleteByResourceClusterId(id);
        resourceClusterRepository.deleteById(id);
        // Built from the entity loaded before deletion, through DtoUtils.copyObject directly
        // rather than toDto.
        return DtoUtils.copyObject(DtoResourceCluster.class, resourceCluster);
    }

    @Override
    public List<DtoResourceCluster> list() {
        List<ResourceCluster> resourceClusters = resourceClusterRepository.findAll(sort);
        return toDtos(resourceClusters);
    }

    @Override
    public DtoResourceCluster get(String id) {
        // The argument is tried first as a primary key and, when no row matches, as an alias, so
        // callers may pass either.
        ResourceCluster resourceCluster = resourceClusterRepository.findById(id).orElse(null);
        if(resourceCluster == null) {
            resourceCluster = resourceClusterRepository.findByAlias(id);
        }
        return toDto(resourceCluster);
    }

    @Override
    public List<ResourceQueue> getResourceQueues(String id) {
        ResourceCluster resourceCluster = this.serviceManagerHelper.getAndCheckResourceCluster(id);
        try {
            // Only YARN clusters are queried; any other type falls through to the empty list at
            // the end of the method.
            if(resourceCluster.getClusterType() == ResourceClusterType.YARN) {
                YarnWsV1Client yarnWsV1Client = new YarnWsV1Client(resourceCluster.getServiceAddress());
                // Opened outside the inner try, so close runs only after a successful open; an
                // IOException from open, the query or close is rethrown as SengeeRuntimeException.
                yarnWsV1Client.open();
                try {
                    List<ResourceQueue> queues = yarnWsV1Client.getResourceQueues();
                    return queues;
                } finally {
                    yarnWsV1Client.close();
                }
            }
        } catch (IOException e) {
            throw new SengeeRuntimeException(e);
        }
        return new LinkedList<>();
    }

    @Override
    public List<ResourceClusterNode> getClusterNodes(String id) {
        ResourceCluster resourceCluster = this.serviceManagerHelper.getAndCheckResourceCluster(id);
        try {
            // Same open, query and close pattern as getResourceQueues: nodes for YARN, an empty
            // list for every other type.
            if(resourceCluster.getClusterType() == ResourceClusterType.YARN) {
                YarnWsV1Client yarnWsV1Client = new YarnWsV1Client(resourceCluster.getServiceAddress());
                yarnWsV1Client.open();
                try {
                    return yarnWsV1Client.getClusterNodes();
                } finally {
                    yarnWsV1Client.close();
                }
            }
        } catch (IOException e) {
            throw new SengeeRuntimeException(e);
        }
        return new LinkedList<>();
    }

    @Override
    public ResourceClusterNode getClusterInfo(String id) {
        List<ResourceClusterNode> clusterNodes = this.getClusterNodes(id);
        // Containers holds the node count and the four capacity fields are running sums that start
        // from the values a new ResourceClusterNode holds; two nodes with 4 and 6 available vcores
        // give availableVCores 10 when that start value is zero.
        ResourceClusterNode result = new ResourceClusterNode();

        result.setContainers(clusterNodes.size());

        for(ResourceClusterNode clusterNode: clusterNodes) {
            result.setAvailableMemSize(result.getAvailableMemSize() + clusterNode.getAvailableMemSize());
            result.setUsedMemSize(result.getUsedMemSize() + clusterNode.getUsedMemSize());
            result.setAvailableVCores(result.getAvailableVCores() + clusterNode.getAvailableVCores());
            result.setUsedVCores(result.getUsedVCores() + clusterNode.getUsedVCores());
        }

        return result;
    }

    @Override
    public List<DtoResourceQuotaDescriptor> getResourceQuotaDescriptors(String id) {
        // Queries descriptors by cluster id directly; unlike the YARN methods it does not go
        // through getAndCheckResourceCluster.
        List<ResourceQuotaDescriptor> resourceQuotaDescriptors = resourceQuotaDescriptorRepository.findByResourceClusterId(id);

        return DtoUtils.copyArray(DtoResourceQuotaDescriptor.class, resourceQuotaDescriptors);
    }

    @Override
    public List<DtoResourceQuotaDescriptor> getResourceQuotaDescriptors(ResourceClusterType resourceClusterType) {
        List<ResourceQuotaDescriptor> resourceQuotaDescriptors = resourceQuotaDescriptorRepository.findByResourceClusterType(resourceClusterType);

        return DtoUtils.copyArray(DtoResourceQuotaDescriptor.class, resourceQuotaDescriptors);
    }

    protected DtoResourceCluster toDto(ResourceCluster resourceCluster) {
        return DtoUtils.copyObject(DtoResourceCluster.class, resourceCluster,
                new DtoUtils.DtoCopyCallBack<ResourceCluster, DtoResourceCluster>() {
            @Override
            public void setProperty(ResourceCluster resourceCluster, DtoResourceCluster dtoResourceCluster) {
                // The props column holds the JSON written by GsonUtils.toJson in create and
                // update; here it is parsed back into a raw Map for the DTO.
                dtoResourceCluster.setPropsMap(GsonUtils.fromJson(Map.class, resourceCluster.getProps()));
            }
        });
    }

    protected List<DtoResourceCluster> toDtos(List<ResourceCluster> resourceClusters) {
        // Converts each entity through toDto so every element gets its props map; the result keeps
        // the input order.
        List<DtoResourceCluster> result = new LinkedList<>();
        for(ResourceCluster resourceCluster: resourceClusters) {
            result.add(toDto(resourceCluster));
        }
        return result;
    }
}
