/*
 * Describes a worker node as reported over the API. It adds to DtoGeeResource the node's network
 * address, location, online flag, node types, compute framework types, scheduling clusters and a
 * tag map. The collections start empty, the getters return the stored collection itself, and the
 * setters replace the reference. Callers that change a returned list therefore change this node.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoWorkNode extends DtoGeeResource {
    @ApiModelProperty(value = "ip地址", example = "127.0.0.1")
    protected String ipAddress;
    @ApiModelProperty(value = "位置", example = "local")
    protected String location;
    /**
     * It is a primitive, so a node whose JSON omits this field reads as offline (false).
     */
    @ApiModelProperty(value = "是否在线", example = "true")
    protected boolean online;
    @ApiModelProperty(value = "节点类型", example = "oyez gossooz")
    protected List<String> nodeTypes = new LinkedList<>();
    @ApiModelProperty(value = "计算框架类型", example = "spark2 spark3")
    protected List<String> cfTypes = new LinkedList<>();
    @ApiModelProperty(value = "调度集群", example = "spark1 spark2")
    protected List<String> workClusters = new LinkedList<>();
    /**
     * Maps each tag key to its array of values. The documented text form k1:v1,v2;k2:v3,v4
     * corresponds to k1 -> [v1, v2] and k2 -> [v3, v4]. The setter stores the passed map itself.
     */
    @ApiModelProperty(value = "节点tag信息", example = "k1:v1,v2;k2:v3,v4")
    protected Map<String, String[]> nodeTags = new HashMap<>();

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public List<String> getNodeTypes() {
        return nodeTypes;
    }

    public void setNodeTypes(List<String> nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    public List<String> getCfTypes() {
        return cfTypes;
    }

    public void setCfTypes(List<String> cfTypes) {
        this.cfTypes = cfTypes;
    }

    public List<String> getWorkClusters() {
        return workClusters;
    }

    public void setWorkClusters(List<String> workClusters) {
        this.workClusters = workClusters;
    }

    public Map<String, String[]> getNodeTags() {
        return nodeTags;
    }

    public void setNodeTags(Map<String, String[]> nodeTags) {
        this.nodeTags = nodeTags;
    }
}
