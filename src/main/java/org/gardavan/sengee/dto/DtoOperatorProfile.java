/*
 * Holds an operator's description for transfer and API docs: type and version, flags for breaker,
 * caching, atom and stack mode, a replica count, parameter, dependency and descriptor text, input
 * and output port profiles, implementers and free-form tags. The constructor fixes the resource
 * type and starts the implementer set and tag map empty, so callers can add to them at once, while
 * the port lists stay null until set. The owner id is read from the inherited name rather than
 * stored.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * Unknown JSON properties are skipped on deserialization instead of failing, so payloads that
 * carry extra keys still bind.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoOperatorProfile extends DtoGeeResource {

    private String type;
    private String version;
    private boolean breaker;
    private String lattices;
    private DependencyPolicy dependencyPolicy;
    private String provider;
    private boolean debugCacheable;
    private int replica;
    private String summary;

    /**
     * Kept as raw text; the API docs label it parameter information, and nothing in this class
     * parses it.
     */
    @ApiModelProperty(value = "参数信息", example = "GroupParameter")
    private String parameters;

    @ApiModelProperty(value = "compox", example = "compox")
    private String compoxDescriptors;

    /**
     * Also raw text; this class never splits or validates it.
     */
    @ApiModelProperty(value = "依赖信息", example = "GroupParameter")
    private String dependencies;

    /**
     * Left null by the constructor, so readers must check for null before iterating either port
     * list.
     */
    @ApiModelProperty(value = "输入端口描述", example = "输入端口描述")
    private List<FlowPortProfile> inputPorts;

    @ApiModelProperty(value = "输出端口描述", example = "输出端口描述")
    private List<FlowPortProfile> outputPorts;

    @ApiModelProperty(value = "算子操作结果", example = "添加算子，更新算子，新增算子实现，更新算子实现")
    private Set<DtoOperatorImplementer> dtoOperatorImplementers;

    @ApiModelProperty(value = "是否有算子描述", example = "true")
    private boolean hasResource;

    @ApiModelProperty(value = "isatom", example = "isatom")
    private boolean atom;

    @ApiModelProperty(value = "是否栈模式", example = "true")
    private boolean stackMode;

    /**
     * Free-form key/value tags; starting empty means a get followed by a put works on a new
     * instance.
     */
    private Map<String, String> opTags;

    /**
     * Sets the resource type for this kind of resource and spells out the false and zero defaults.
     * The TreeSet uses natural ordering, so each DtoOperatorImplementer added must be Comparable
     * or the add throws ClassCastException, and two entries that compare as equal keep only the
     * first.
     */
    public DtoOperatorProfile() {
        this.resourceType = "/OpProfile";
        this.breaker = false;
        this.debugCacheable = false;
        this.replica = 0;
        this.dtoOperatorImplementers = new TreeSet<DtoOperatorImplementer>();
        this.opTags = new HashMap<>();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isBreaker() {
        return breaker;
    }

    public void setBreaker(boolean breaker) {
        this.breaker = breaker;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isHasResource() {
        return hasResource;
    }

    public void setHasResource(boolean hasResource) {
        this.hasResource = hasResource;
    }

    public boolean isAtom() {
        return atom;
    }

    public void setAtom(boolean atom) {
        this.atom = atom;
    }

    public boolean isStackMode() {
        return stackMode;
    }

    public void setStackMode(boolean stackMode) {
        this.stackMode = stackMode;
    }

    public int getReplica() {
        return replica;
    }

    public void setReplica(int replica) {
        this.replica = replica;
    }

    public String getLattices() {
        return lattices;
    }

    public void setLattices(String lattices) {
        this.lattices = lattices;
    }

    public DependencyPolicy getDependencyPolicy() {
        return dependencyPolicy;
    }

    public void setDependencyPolicy(DependencyPolicy dependencyPolicy) {
        this.dependencyPolicy = dependencyPolicy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getDependencies() {
        return dependencies;
    }

    public void setDependencies(String dependencies) {
        this.dependencies = dependencies;
    }

    public List<FlowPortProfile> getInputPorts() {
        return inputPorts;
    }

    public void setInputPorts(List<FlowPortProfile> inputPorts) {
        this.inputPorts = inputPorts;
    }

    public List<FlowPortProfile> getOutputPorts() {
        return outputPorts;
    }

    public void setOutputPorts(List<FlowPortProfile> outputPorts) {
        this.outputPorts = outputPorts;
    }

    /**
     * Returns the live set, not a copy, so changes the caller makes show up in this object.
     */
    public Set<DtoOperatorImplementer> getDtoOperatorImplementers() {
        return dtoOperatorImplementers;
    }

    /**
     * Replaces the set wholesale; passing a HashSet drops the sorted order, and passing null drops
     * the empty default.
     */
    public void setDtoOperatorImplementers(Set<DtoOperatorImplementer> dtoOperatorImplementers) {
        this.dtoOperatorImplementers = dtoOperatorImplementers;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDebugCacheable() {
        return debugCacheable;
    }

    public void setDebugCacheable(boolean debugCacheable) {
        this.debugCacheable = debugCacheable;
    }

    public Map<String, String> getOpTags() {
        return opTags;
    }

    /**
     * A null argument removes the empty default, so later readers of getOpTags may get null.
     */
    public void setOpTags(Map<String, String> opTags) {
        this.opTags = opTags;
    }

    /**
     * Not stored separately: it is always the inherited name, so renaming the profile also changes
     * its owner id, and a null name gives a null owner id.
     */
    @Override
    public String getOwnerId() {
        return this.getName();
    }

    public String getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(String compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }
}
