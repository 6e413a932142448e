/*
 * Carries a resource cluster as a Jackson-bound resource that extends DtoGeeResource and ignores
 * unknown JSON properties. It holds the cluster type, the service address and a map of properties.
 */
package org.gardavan.sengee.dto;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.swagger.annotations.ApiModel;
import org.gardavan.sengee.resclu.ResourceClusterType;

/**
 * A resource cluster (ResourceCluster): its type, service address and properties (kept as JSON
 * text in the entity).
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoResourceCluster extends DtoGeeResource {
    private static final long serialVersionUID = 1L;

    private ResourceClusterType clusterType;

    private String serviceAddress;

    /**
     * A raw Map without type parameters, so its keys and values are unchecked Objects. Jackson
     * fills it with whatever the JSON object holds, and the getter returns this same map, not a
     * copy.
     */
    private Map propsMap;

    public ResourceClusterType getClusterType() {
        return clusterType;
    }

    public void setClusterType(ResourceClusterType clusterType) {
        this.clusterType = clusterType;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public Map getPropsMap() {
        return propsMap;
    }

    public void setPropsMap(Map propsMap) {
        this.propsMap = propsMap;
    }
}
