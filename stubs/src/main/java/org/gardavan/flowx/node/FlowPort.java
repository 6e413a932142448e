/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a port of a built node. */
package org.gardavan.flowx.node;

import java.util.Set;

import org.gardavan.flowx.metadata.PortType;

/**
 * From-connections come into the port, to-connections leave it. An input port of a container
 * has to-connections to its children ("parent.port" in the graph), an output port of a
 * container has from-connections from them.
 */
public interface FlowPort<T> {
    String getName();

    String getAlias();

    String getFlowDataType();

    void setFlowDataType(String flowDataType);

    /** declared column-set metadata of the port (serialized), null if none */
    String getFlowMeta();

    FlowNode getOwner();

    PortType getType();

    /** owner id + "." + port name */
    String getUniqueId();

    /** > 0: at most that many incoming connections, else unlimited */
    int getConnectionLimit();

    Set<FlowConnection<T>> getFromConnections();

    Set<FlowConnection<T>> getToConnections();

    boolean hasFromConnections();

    boolean hasToConnections();

    Set<FlowPort<T>> getFromPorts();

    Set<FlowPort<T>> getToPorts();

    Set<FlowNode> getFroms();

    Set<FlowNode> getTos();

    /** true if a connection of this port closes a cycle of the graph */
    boolean isExistLoop();

    void setExistLoop(boolean existLoop);

    void addFromConnection(FlowConnection<T> connection);

    void addToConnection(FlowConnection<T> connection);
}
