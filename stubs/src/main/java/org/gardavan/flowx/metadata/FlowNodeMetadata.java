/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a node of a process graph as saved in the graph XML. */
package org.gardavan.flowx.metadata;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * A graph node: its ports, parameters and tags, and (for a container) its children and the
 * connections that join them. The root of a process graph is a node of its own.
 */
public class FlowNodeMetadata extends TaggerUnit<String> {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String alias;
    private String version;
    private String note;
    private FlowNodeMetadata parent;
    private boolean atom = true;
    private boolean breaker = false;
    private boolean enabled = true;
    private int replica = 0;
    private int x;
    private int y;
    private int width;
    private int height;
    private DependencyPolicy dependencyPolicy = DependencyPolicy.PublicFirst;
    private GroupParameter parameters = new GroupParameter();
    private List<FlowPortMetadata> inputPorts = new LinkedList<FlowPortMetadata>();
    private List<FlowPortMetadata> outputPorts = new LinkedList<FlowPortMetadata>();
    private List<FlowNodeMetadata> children = new LinkedList<FlowNodeMetadata>();
    private List<ConnectionMetadata> connections = new LinkedList<ConnectionMetadata>();

    public FlowNodeMetadata() {
    }

    public FlowNodeMetadata(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /** callers change ids through FlowMetadataUtils.replaceMetadataId */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /** callers change names through FlowMetadataUtils.replaceMetadataName */
    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public FlowNodeMetadata getParent() {
        return parent;
    }

    public void setParent(FlowNodeMetadata parent) {
        this.parent = parent;
    }

    public boolean isAtom() {
        return atom;
    }

    public void setAtom(boolean atom) {
        this.atom = atom;
    }

    public boolean isBreaker() {
        return breaker;
    }

    public void setBreaker(boolean breaker) {
        this.breaker = breaker;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getReplica() {
        return replica;
    }

    public void setReplica(int replica) {
        this.replica = replica;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public List<FlowPortMetadata> getInputPorts() {
        return inputPorts;
    }

    public void setInputPorts(List<FlowPortMetadata> inputPorts) {
        this.inputPorts = inputPorts;
    }

    public List<FlowPortMetadata> getOutputPorts() {
        return outputPorts;
    }

    public void setOutputPorts(List<FlowPortMetadata> outputPorts) {
        this.outputPorts = outputPorts;
    }

    public FlowPortMetadata getInputPort(String name) {
        return findPort(inputPorts, name);
    }

    public FlowPortMetadata getOutputPort(String name) {
        return findPort(outputPorts, name);
    }

    protected static FlowPortMetadata findPort(List<FlowPortMetadata> ports, String name) {
        for (FlowPortMetadata port : ports) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    public List<FlowNodeMetadata> getChildren() {
        return children;
    }

    /** the given children get this node as their parent */
    public void setChildren(List<FlowNodeMetadata> children) {
        this.children = children;
        for (FlowNodeMetadata child : children) {
            child.parent = this;
        }
    }

    public List<ConnectionMetadata> getConnections() {
        return connections;
    }

    public void setConnections(List<ConnectionMetadata> connections) {
        this.connections = connections;
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", name, id);
    }
}
