/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): what a node type (operator) declares. */
package org.gardavan.flowx.metadata;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.util.cntr.DependencyPolicy;

public class FlowNodeProfile extends TaggerUnit<String> {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private String type;
    private String clazz;
    private String version;
    private boolean atom = true;
    private boolean stackMode = false;
    private boolean breaker = false;
    private boolean templatable = false;
    private int replica = 0;
    private String[] lattices = new String[0];
    private DependencyPolicy dependencyPolicy = DependencyPolicy.PublicFirst;
    private GroupParameter parameters;
    private List<FlowPortProfile> inputPorts = new LinkedList<FlowPortProfile>();
    private List<FlowPortProfile> outputPorts = new LinkedList<FlowPortProfile>();

    public FlowNodeProfile() {
    }

    /** shallow copy of every field and the tags */
    public FlowNodeProfile(FlowNodeProfile other) {
        this.name = other.name;
        this.alias = other.alias;
        this.type = other.type;
        this.clazz = other.clazz;
        this.version = other.version;
        this.atom = other.atom;
        this.stackMode = other.stackMode;
        this.breaker = other.breaker;
        this.templatable = other.templatable;
        this.replica = other.replica;
        this.lattices = other.lattices;
        this.dependencyPolicy = other.dependencyPolicy;
        this.parameters = other.parameters;
        this.inputPorts = other.inputPorts;
        this.outputPorts = other.outputPorts;
        getAllTags().putAll(other.getAllTags());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public boolean isBreaker() {
        return breaker;
    }

    public void setBreaker(boolean breaker) {
        this.breaker = breaker;
    }

    public boolean isTemplatable() {
        return templatable;
    }

    public void setTemplatable(boolean templatable) {
        this.templatable = templatable;
    }

    public int getReplica() {
        return replica;
    }

    public void setReplica(int replica) {
        this.replica = replica;
    }

    public String[] getLattices() {
        return lattices;
    }

    public void setLattices(String[] lattices) {
        this.lattices = lattices == null ? new String[0] : lattices;
    }

    public DependencyPolicy getDependencyPolicy() {
        return dependencyPolicy;
    }

    public void setDependencyPolicy(DependencyPolicy dependencyPolicy) {
        this.dependencyPolicy = dependencyPolicy;
    }

    public GroupParameter getParameters() {
        return parameters;
    }

    public void setParameters(GroupParameter parameters) {
        this.parameters = parameters;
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
}
