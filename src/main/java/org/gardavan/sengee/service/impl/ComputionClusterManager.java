/*
 * Maps each computation framework to a cluster descriptor and serves worker-node and
 * resource-cluster descriptors from that map. The map is filled once in init with the oyez,
 * sparkBatch and flinkStream entries, and any other framework finds no descriptor. Lookups return
 * null, or an empty list, when a framework or resource cluster type is missing. The DTO methods
 * turn a descriptor's compox descriptors and group parameters into XML strings for callers.
 */
package org.gardavan.sengee.service.impl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.sengee.cmpclu.ComputionClusterDescriptor;
import org.gardavan.sengee.cmpclu.ResourceClusterDescriptor;
import org.gardavan.sengee.cmpclu.WorkNodeDescriptor;
import org.gardavan.sengee.cmpclu.flink.FlinkClusterDescriptor;
import org.gardavan.sengee.cmpclu.oyez.OyezClusterDescriptor;
import org.gardavan.sengee.cmpclu.spark.SparkClusterDescriptor;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dto.DtoResourceClusterDescriptor;
import org.gardavan.sengee.dto.DtoWorkNodeDescriptor;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.service.ComputionClusterService;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.stereotype.Service;

@Service
public class ComputionClusterManager implements ComputionClusterService {
    /**
     * A plain HashMap that the shown code writes only in init and reads afterwards.
     */
    protected Map<ComputionFramework, ComputionClusterDescriptor> computionClusterDescriptors = new HashMap<>();

    /**
     * Registers exactly three frameworks. A second put for the same key would replace the earlier
     * descriptor.
     */
    @PostConstruct
    public void init() {
        OyezClusterDescriptor oyezClusterDescriptor = new OyezClusterDescriptor();
        computionClusterDescriptors.put(ComputionFramework.oyez, oyezClusterDescriptor);

        SparkClusterDescriptor sparkClusterDescriptor = new SparkClusterDescriptor();
        computionClusterDescriptors.put(ComputionFramework.sparkBatch, sparkClusterDescriptor);

        FlinkClusterDescriptor flinkClusterDescriptor = new FlinkClusterDescriptor();
        computionClusterDescriptors.put(ComputionFramework.flinkStream, flinkClusterDescriptor);
    }

    @Override
    public DtoResourceClusterDescriptor getDtoResourceClusterDescriptor(ComputionFramework computionFramework, ResourceClusterType resourceClusterType) {
        ResourceClusterDescriptor resourceClusterDescriptor = getResourceClusterDescriptor(computionFramework, resourceClusterType);
        if (resourceClusterDescriptor != null) {
            DtoResourceClusterDescriptor dto = new DtoResourceClusterDescriptor();
            // The type is copied from the argument rather than from the descriptor.
            dto.setResourceClusterType(resourceClusterType);
            try {
                dto.setCompoxDescriptors(CompoxUtils.list2XmlString(resourceClusterDescriptor.getCompoxDescriptors()));
                // Only the children of the descriptor's group parameter are serialized, not the
                // group itself.
                dto.setGroupParameter(ParameterUtils.toXmlString(resourceClusterDescriptor.getGroupParameter().getParameters()));
                return dto;
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e);
            }
        }
        return null;
    }

    @Override
    public DtoWorkNodeDescriptor getDtoWorkNodeDescriptor(ComputionFramework computionFramework) {
        WorkNodeDescriptor workNodeDescriptor = getWorkNodeDescriptor(computionFramework);
        if (workNodeDescriptor != null) {
            DtoWorkNodeDescriptor dto = new DtoWorkNodeDescriptor();
            try {
                dto.setCompoxDescriptors(CompoxUtils.list2XmlString(workNodeDescriptor.getCompoxDescriptors()));
                dto.setGroupParameter(ParameterUtils.toXmlString(workNodeDescriptor.getGroupParameter().getParameters()));
                return dto;
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Two-step lookup: framework to cluster descriptor, then to its worker-node descriptor. Null
     * is returned if the framework is not registered.
     */
    public WorkNodeDescriptor getWorkNodeDescriptor(ComputionFramework computionFramework) {
        ComputionClusterDescriptor computionClusterDescriptor = computionClusterDescriptors.get(computionFramework);
        if (computionClusterDescriptor != null) {
            return computionClusterDescriptor.getWorkNodeDescriptor();
        }
        return null;
    }

    /**
     * Null when the framework is unknown; otherwise the cluster descriptor decides what a type it
     * lacks returns.
     */
    public ResourceClusterDescriptor getResourceClusterDescriptor(ComputionFramework computionFramework, ResourceClusterType resourceClusterType) {
        ComputionClusterDescriptor computionClusterDescriptor = computionClusterDescriptors.get(computionFramework);
        if (computionClusterDescriptor != null) {
            return computionClusterDescriptor.getResourceClusterDescriptor(resourceClusterType);
        }
        return null;
    }

    @Override
    public ComputionClusterDescriptor getComputionClusterDescriptor(ComputionFramework computionFramework) {
        return computionClusterDescriptors.get(computionFramework);
    }

    /**
     * An unregistered framework gets a fresh empty list. A registered one gets the descriptor's
     * own list, not a copy made here.
     */
    public List<ResourceClusterType> getResourceClusterTypes(ComputionFramework computionFramework) {
        ComputionClusterDescriptor computionClusterDescriptor = getComputionClusterDescriptor(computionFramework);
        List<ResourceClusterType> result = new LinkedList<>();
        if (computionClusterDescriptor == null) {
            return result;
        }
        return computionClusterDescriptor.getSupportedResourceClusters();
    }
}
