/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): state shared by input and output ports. */
package org.gardavan.flowx.node;

import java.util.LinkedHashSet;
import java.util.Set;

import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.metadata.PortType;

public abstract class AbstractFlowPort<T> implements FlowPort<T> {
    protected String name;
    protected String alias;
    protected FlowNode owner;
    protected PortType type = PortType.THROUGH;
    protected String flowDataType = "/";
    protected String flowMeta;
    protected int connectionLimit = -1;
    protected boolean existLoop = false;
    protected Set<FlowConnection<T>> fromConnections = new LinkedHashSet<FlowConnection<T>>();
    protected Set<FlowConnection<T>> toConnections = new LinkedHashSet<FlowConnection<T>>();

    public AbstractFlowPort(String name, FlowNode owner) {
        this.name = name;
        this.alias = name;
        this.owner = owner;
    }

    public AbstractFlowPort(FlowPortMetadata portMetadata, FlowNode owner) {
        this(portMetadata.getName(), owner);
        if (portMetadata.getAlias() != null) {
            this.alias = portMetadata.getAlias();
        }
        if (portMetadata.getType() != null) {
            this.type = portMetadata.getType();
        }
        if (portMetadata.getFlowDataType() != null) {
            this.flowDataType = portMetadata.getFlowDataType();
        }
        this.flowMeta = portMetadata.getFlowMeta();
        this.connectionLimit = portMetadata.getConnectionLimit();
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
    public String getFlowDataType() {
        return flowDataType;
    }

    @Override
    public void setFlowDataType(String flowDataType) {
        this.flowDataType = flowDataType;
    }

    @Override
    public String getFlowMeta() {
        return flowMeta;
    }

    @Override
    public FlowNode getOwner() {
        return owner;
    }

    @Override
    public PortType getType() {
        return type;
    }

    @Override
    public String getUniqueId() {
        return owner.getId() + "." + name;
    }

    @Override
    public int getConnectionLimit() {
        return connectionLimit;
    }

    @Override
    public Set<FlowConnection<T>> getFromConnections() {
        return fromConnections;
    }

    @Override
    public Set<FlowConnection<T>> getToConnections() {
        return toConnections;
    }

    @Override
    public boolean hasFromConnections() {
        return !fromConnections.isEmpty();
    }

    @Override
    public boolean hasToConnections() {
        return !toConnections.isEmpty();
    }

    @Override
    public Set<FlowPort<T>> getFromPorts() {
        Set<FlowPort<T>> ports = new LinkedHashSet<FlowPort<T>>();
        for (FlowConnection<T> connection : fromConnections) {
            ports.add(connection.getSourcePort());
        }
        return ports;
    }

    @Override
    public Set<FlowPort<T>> getToPorts() {
        Set<FlowPort<T>> ports = new LinkedHashSet<FlowPort<T>>();
        for (FlowConnection<T> connection : toConnections) {
            ports.add(connection.getDestinationPort());
        }
        return ports;
    }

    @Override
    public Set<FlowNode> getFroms() {
        Set<FlowNode> nodes = new LinkedHashSet<FlowNode>();
        for (FlowConnection<T> connection : fromConnections) {
            nodes.add(connection.getSourcePort().getOwner());
        }
        return nodes;
    }

    @Override
    public Set<FlowNode> getTos() {
        Set<FlowNode> nodes = new LinkedHashSet<FlowNode>();
        for (FlowConnection<T> connection : toConnections) {
            nodes.add(connection.getDestinationPort().getOwner());
        }
        return nodes;
    }

    @Override
    public boolean isExistLoop() {
        return existLoop;
    }

    @Override
    public void setExistLoop(boolean existLoop) {
        this.existLoop = existLoop;
    }

    @Override
    public void addFromConnection(FlowConnection<T> connection) {
        fromConnections.add(connection);
        if (owner instanceof AbstractFlowNode) {
            ((AbstractFlowNode<?>) owner).linkConnection(connection);
        }
    }

    @Override
    public void addToConnection(FlowConnection<T> connection) {
        toConnections.add(connection);
        if (owner instanceof AbstractFlowNode) {
            ((AbstractFlowNode<?>) owner).linkConnection(connection);
        }
    }

    @Override
    public String toString() {
        return getUniqueId();
    }
}
