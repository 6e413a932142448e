/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): base of built flow nodes (the operator descriptors). */
package org.gardavan.flowx.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.flowx.exception.FlowxRuntimeException;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;

/**
 * A node built from its metadata: id, name, alias, tags, parameters and the declared ports.
 * Children and connections are added by FlowNodeBuilder after construction.
 */
public abstract class AbstractFlowNode<T> implements FlowNode {
    protected String id;
    protected String name;
    protected String alias;
    protected FlowNode parent;
    protected FlowContext flowContext;
    protected GroupParameter parameters;
    protected List<FlowPort> inputPorts = new ArrayList<FlowPort>();
    protected List<FlowPort> outputPorts = new ArrayList<FlowPort>();
    protected Set<FlowNode> children = new LinkedHashSet<FlowNode>();
    protected Map<String, Object> tags = new HashMap<String, Object>();
    /** every connection of any port of this node, declared or not (e.g. trigger ports) */
    private Set<FlowConnection> linkedConnections = new LinkedHashSet<FlowConnection>();

    public AbstractFlowNode(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            FlowContext flowContext) {
        this.id = flowNodeMetadata.getId();
        this.name = flowNodeMetadata.getName();
        this.alias = flowNodeMetadata.getAlias() != null ? flowNodeMetadata.getAlias() : name;
        this.parent = parent;
        this.flowContext = flowContext;
        this.parameters = flowNodeMetadata.getParameters();
        this.tags.putAll(flowNodeMetadata.getAllTags());
        for (FlowPortMetadata portMetadata : flowNodeMetadata.getInputPorts()) {
            inputPorts.add(createInputPort(portMetadata));
        }
        for (FlowPortMetadata portMetadata : flowNodeMetadata.getOutputPorts()) {
            outputPorts.add(createOutputPort(portMetadata));
        }
    }

    /** a node made in code: named by its class, no parameters, no declared ports */
    public AbstractFlowNode(String id, FlowNode parent, FlowContext flowContext) {
        this.id = id;
        this.name = getClass().getName();
        this.alias = id;
        this.parent = parent;
        this.flowContext = flowContext;
    }

    protected FlowPort createInputPort(FlowPortMetadata portMetadata) {
        return new InputPort<T>(portMetadata, this);
    }

    protected FlowPort createOutputPort(FlowPortMetadata portMetadata) {
        return new OutputPort<T>(portMetadata, this);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Set<FlowNode> getChildren() {
        return children;
    }

    /** adds a built child node (FlowNodeBuilder) */
    public void addChild(FlowNode child) {
        children.add(child);
    }

    @Override
    public FlowNode getChildById(String id) {
        for (FlowNode child : children) {
            if (child.getId().equals(id)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public List<FlowPort> getInputPorts() {
        return inputPorts;
    }

    @Override
    public List<FlowPort> getOutputPorts() {
        return outputPorts;
    }

    @Override
    public FlowPort getPortByName(String name) {
        FlowPort port = getInputPortByName(name);
        return port != null ? port : getOutputPortByName(name);
    }

    public FlowPort getInputPortByName(String name) {
        return findPort(inputPorts, name);
    }

    public FlowPort getOutputPortByName(String name) {
        return findPort(outputPorts, name);
    }

    private static FlowPort findPort(List<FlowPort> ports, String name) {
        for (FlowPort port : ports) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    /** upstream nodes: owners of the source ports of the connections into the input ports */
    @SuppressWarnings("unchecked")
    public Set<FlowNode> getFrom() {
        Set<FlowNode> nodes = new LinkedHashSet<FlowNode>();
        for (FlowPort port : inputPorts) {
            nodes.addAll(port.getFroms());
        }
        return nodes;
    }

    /** downstream nodes: owners of the destination ports of the connections out of the output ports */
    @SuppressWarnings("unchecked")
    public Set<FlowNode> getTo() {
        Set<FlowNode> nodes = new LinkedHashSet<FlowNode>();
        for (FlowPort port : outputPorts) {
            nodes.addAll(port.getTos());
        }
        return nodes;
    }

    public FlowNode getToById(String id) {
        for (FlowNode node : getTo()) {
            if (node.getId().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** all connections of the ports of this node */
    public Set<FlowConnection> getFlowConnections() {
        return Collections.unmodifiableSet(linkedConnections);
    }

    void linkConnection(FlowConnection connection) {
        linkedConnections.add(connection);
    }

    @Override
    public Object getTag(String key) {
        return tags.get(key);
    }

    @Override
    public void addTag(String key, Object value) {
        tags.put(key, value);
    }

    @Override
    public void initialize() {
        checkInputPorts();
        checkOutputPorts();
        initializeChildren();
        innerInitialize();
    }

    @Override
    public void destroy() {
        innerDestroy();
        destroyChildren();
    }

    /** rejects input ports with more incoming connections than their limit */
    protected void checkInputPorts() {
        for (FlowPort port : inputPorts) {
            if (port.getConnectionLimit() > 0
                    && port.getFromConnections().size() > port.getConnectionLimit()) {
                throw new FlowxRuntimeException(String.format(
                        "The port '%s.%s' accepts at most %d connection(s), but has %d!", alias,
                        port.getName(), port.getConnectionLimit(),
                        port.getFromConnections().size()));
            }
        }
    }

    protected void checkOutputPorts() {
    }

    protected void initializeChildren() {
        for (FlowNode child : children) {
            child.initialize();
        }
    }

    protected void destroyChildren() {
        for (FlowNode child : children) {
            child.destroy();
        }
    }

    protected void innerInitialize() {
    }

    protected void innerDestroy() {
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", alias, id);
    }
}
