/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): wiring and lookups on a built flow-node tree. */
package org.gardavan.flowx.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gardavan.flowx.node.AbstractFlowNode;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.GeneralFlowConnection;

public abstract class FlowxUtils {

    /** connects two ports: the connection is registered on both and returned */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static GeneralFlowConnection addFlowConnection(String scope, FlowPort srcPort,
            FlowPort dstPort) {
        GeneralFlowConnection connection = new GeneralFlowConnection(scope, srcPort, dstPort);
        srcPort.addToConnection(connection);
        dstPort.addFromConnection(connection);
        return connection;
    }

    /** depth first, the root included; null if absent */
    public static FlowNode findNodeById(FlowNode root, String id) {
        if (root.getId() != null && root.getId().equals(id)) {
            return root;
        }
        for (FlowNode child : root.getChildren()) {
            FlowNode found = findNodeById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** true if an input port of the node passes data to its inner nodes */
    public static boolean hasInnerInputConnection(FlowNode root) {
        for (FlowPort port : root.getInputPorts()) {
            if (port.hasToConnections()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The children of a container in dependency order: a node comes after the nodes that feed it
     * (ties keep the children order). Connections marked as closing a loop are not followed;
     * should a cycle remain, its first node in children order is taken next.
     */
    @SuppressWarnings("rawtypes")
    public static List<FlowNode> queueFlowNodes(FlowNode container) {
        List<FlowNode> pending = new ArrayList<FlowNode>(container.getChildren());
        Map<FlowNode, Set<FlowNode>> upstreams = new HashMap<FlowNode, Set<FlowNode>>();
        for (FlowNode child : pending) {
            upstreams.put(child, new LinkedHashSet<FlowNode>());
        }
        for (FlowNode child : pending) {
            for (FlowConnection connection : connectionsOf(child)) {
                FlowPort src = connection.getSourcePort();
                FlowPort dst = connection.getDestinationPort();
                if (dst.getOwner() != child || src.getOwner() == child
                        || !upstreams.containsKey(src.getOwner())) {
                    continue;
                }
                if (src.isExistLoop() && dst.isExistLoop()) {
                    continue;
                }
                upstreams.get(child).add(src.getOwner());
            }
        }

        List<FlowNode> queue = new LinkedList<FlowNode>();
        while (!pending.isEmpty()) {
            FlowNode next = null;
            for (FlowNode node : pending) {
                if (queue.containsAll(upstreams.get(node))) {
                    next = node;
                    break;
                }
            }
            if (next == null) {
                next = pending.get(0);
            }
            pending.remove(next);
            queue.add(next);
        }
        return queue;
    }

    @SuppressWarnings("rawtypes")
    static Set<FlowConnection> connectionsOf(FlowNode node) {
        if (node instanceof AbstractFlowNode) {
            return ((AbstractFlowNode) node).getFlowConnections();
        }
        Set<FlowConnection> connections = new LinkedHashSet<FlowConnection>();
        for (FlowPort port : node.getInputPorts()) {
            connections.addAll(port.getFromConnections());
        }
        for (FlowPort port : node.getOutputPorts()) {
            connections.addAll(port.getToConnections());
        }
        return connections;
    }
}
