/*
 * Converts flow graphs between a design form and an execution form where replicated nodes are
 * expanded into copies. trans2ExecutionGraph splits each enabled child whose replica count is 2 or
 * more into copies with ids "<id>#<n>" and records them in a map keyed by the original id. It then
 * rewrites each enabled connection that touches such a child into a cross product of connections
 * between the copies, splitting the weight evenly. trans2ProcessGraph goes the other way: it
 * strips the last "#" suffix, folds matching children back into one node with a count, merges
 * matching connections by summing weights, and clears weights that reach about 1.
 * getExecutionScopeGraph parses graph XML and drops definition-scope connections before an orphan
 * pass.
 */
package org.gardavan.sengee.cf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.GeneralFlowConnection;
import org.gardavan.flowx.node.WeightFlowChannel;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.flowx.util.FlowxUtils;
import org.gardavan.sengee.SengeeFlowScope;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.xml.XmlAccessException;

/**
 * Holds only static helpers; no instance state is shared between calls.
 */
public abstract class ExecutionGraphUtils {
    /**
     * Same result as getExecutionScopeGraph, serialized back to an XML string.
     */
    public static String getExecutionScopeGraphXml(String graphXml)
            throws XmlAccessException {
        FlowNodeMetadata flowNodeMetadata = getExecutionScopeGraph(graphXml);
        return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
    }

    /**
     * Connections in the DEFINITION scope are removed first, so the orphan pass that follows runs
     * against the reduced connection set.
     */
    public static FlowNodeMetadata getExecutionScopeGraph(String graphXml)
            throws XmlAccessException {
        FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                .loadFlowNodeMetadataFromString(graphXml);
        FlowMetadataUtils.removeConnections(flowNodeMetadata,
                new String[]{SengeeFlowScope.DEFINITION.getScope()});
        FlowMetadataUtils.removeOrphans(flowNodeMetadata);
        return flowNodeMetadata;
    }

    /**
     * Modifies the given node in place and returns it; a node without children is returned
     * untouched. Recursion happens through transChildren, and each level gets its own replica map
     * because connections at a level only name children of that level.
     */
    public static FlowNodeMetadata trans2ExecutionGraph(
            FlowNodeMetadata flowNodeMetadata) {
        if (flowNodeMetadata.getChildren().size() == 0) {
            return flowNodeMetadata;
        }

        // Must be filled by transChildren before transConnections reads it, which is why children
        // are transformed first.
        Map<String, List<FlowNodeMetadata>> replicaMap = new HashMap<>();
        List<FlowNodeMetadata> execChildren = transChildren(
                flowNodeMetadata.getChildren(), replicaMap);
        flowNodeMetadata.setChildren(execChildren);

        List<ConnectionMetadata> execConnections = transConnections(
                flowNodeMetadata.getConnections(), replicaMap);
        flowNodeMetadata.setConnections(execConnections);

        return flowNodeMetadata;
    }

    /**
     * Disabled children are kept as they are and not recursed into. A replica count of 0 or 1
     * keeps the child as a single node that is recursed into. Higher counts replace the child with
     * its copies, and each copy is recursed into.
     */
    protected static List<FlowNodeMetadata> transChildren(
            List<FlowNodeMetadata> flowNodeMetadatas,
            Map<String, List<FlowNodeMetadata>> replicaMap) {
        List<FlowNodeMetadata> execFlowNodeMetadatas = new LinkedList<>();
        for (FlowNodeMetadata flowNodeMetadata : flowNodeMetadatas) {
            if (!flowNodeMetadata.isEnabled()) {
                execFlowNodeMetadatas.add(flowNodeMetadata);
                continue;
            }

            if (flowNodeMetadata.getReplica() < 2) {
                execFlowNodeMetadatas
                        .add(trans2ExecutionGraph(flowNodeMetadata));
                continue;
            }

            List<FlowNodeMetadata> replicas = replicate(flowNodeMetadata);
            replicaMap.put(flowNodeMetadata.getId(), replicas);
            for (FlowNodeMetadata replica : replicas) {
                execFlowNodeMetadatas
                        .add(trans2ExecutionGraph(replica));
            }
        }

        return execFlowNodeMetadatas;
    }

    /**
     * A count below 2 still yields one copy. For replica 3 the ordinals run from 1 to 3, so node
     * "n" becomes "n#1", "n#2" and "n#3".
     */
    protected static List<FlowNodeMetadata> replicate(
            FlowNodeMetadata flowNodeMetadata) {
        List<FlowNodeMetadata> replicated = new LinkedList<>();
        int replica = flowNodeMetadata.getReplica() < 2 ? 1
                : flowNodeMetadata.getReplica();
        for (int i = 0; i < replica; i++) {
            FlowNodeMetadata replicaNode = replicate(flowNodeMetadata, i + 1);
            replicated.add(replicaNode);
        }

        return replicated;
    }

    /**
     * Copies identity, geometry, flags, parameters, structure and tags onto a new node whose id
     * and alias get the ordinal suffix.
     */
    protected static FlowNodeMetadata replicate(
            FlowNodeMetadata flowNodeMetadata, int ordinal) {
        // replica ids and aliases carry a "#<ordinal>" suffix
        FlowNodeMetadata replica = new FlowNodeMetadata(
                String.format("%s#%d", flowNodeMetadata.getId(), ordinal),
                flowNodeMetadata.getName());
        replica.setAlias(
                String.format("%s#%d", flowNodeMetadata.getAlias(), ordinal));
        replica.setVersion(flowNodeMetadata.getVersion());
        // Each copy counts as one so removeReplicaChildren can rebuild the total: "n#1" is kept
        // with 1, then "n#2" raises it to 2 and "n#3" to 3.
        replica.setReplica(1);

        replica.setX(flowNodeMetadata.getX());
        replica.setY(flowNodeMetadata.getY());
        replica.setWidth(flowNodeMetadata.getWidth());
        replica.setHeight(flowNodeMetadata.getHeight());

        replica.setBreaker(flowNodeMetadata.isBreaker());
        replica.setEnabled(flowNodeMetadata.isEnabled());

        replica.setParameters(flowNodeMetadata.getParameters());

        replica.setChildren(flowNodeMetadata.getChildren());
        replica.setInputPorts(flowNodeMetadata.getInputPorts());
        replica.setOutputPorts(flowNodeMetadata.getOutputPorts());
        replica.setConnections(flowNodeMetadata.getConnections());

        replica.getAllTags().putAll(flowNodeMetadata.getAllTags());

        return replica;
    }

    /**
     * Disabled connections pass through unchanged. A null lookup result means that endpoint was
     * not replicated at this level.
     */
    protected static List<ConnectionMetadata> transConnections(
            List<ConnectionMetadata> connectionMetadatas,
            Map<String, List<FlowNodeMetadata>> replicaMap) {
        List<ConnectionMetadata> execConnections = new LinkedList<>();
        for (ConnectionMetadata connectionMetadata : connectionMetadatas) {
            if (!connectionMetadata.isEnabled()) {
                execConnections.add(connectionMetadata);
                continue;
            }

            List<FlowNodeMetadata> fromNodes = replicaMap
                    .get(connectionMetadata.getFromNode());
            List<FlowNodeMetadata> toNodes = replicaMap
                    .get(connectionMetadata.getToNode());

            execConnections.addAll(buildConnections(connectionMetadata,
                    fromNodes, toNodes));
        }

        return execConnections;
    }

    /**
     * When neither endpoint was replicated, the original object is returned with its weight and
     * group untouched. Otherwise one connection is made per from/to pair. For example, 2 source
     * copies and 3 target copies give 6 connections. Since replicate always returns at least one
     * node, count is never zero.
     */
    protected static List<ConnectionMetadata> buildConnections(
            ConnectionMetadata connectionMetadata,
            List<FlowNodeMetadata> fromNodes, List<FlowNodeMetadata> toNodes) {
        List<ConnectionMetadata> connectionMetadatas = new LinkedList<>();
        if (fromNodes == null && toNodes == null) {
            connectionMetadatas.add(connectionMetadata);
            return connectionMetadatas;
        }

        List<String> fromNodeIds = getFromNodeIds(connectionMetadata, fromNodes);
        List<String> toNodeIds = getToNodeIds(connectionMetadata, toNodes);

        String group = connectionMetadata.getGroup();
        // A non-null group is swapped for one fresh id shared by all connections expanded from
        // this one, so removeReplicaConnections can tell them apart from other connections between
        // the same nodes. A null group stays null.
        if (group != null) {
            group = UUIDUtils.compressedUUID();
        }

        // split the original weight evenly across all replica connections
        int count = fromNodeIds.size() * toNodeIds.size();
        String weightText = (String) connectionMetadata.getAllTags()
                .get(WeightFlowChannel.ATTR_WEIGHT);
        double weight = 0;
        if (weightText != null) {
            weight = Double.valueOf(weightText);
        }
        // A missing or zero weight counts as 1, so with 6 connections each one gets 1/6. A weight
        // of "3" would give 0.5 each.
        if (weight == 0) {
            weight = 1;
        }
        weight = weight / count;

        for (String fromNodeId : fromNodeIds) {
            for (String toNodeId : toNodeIds) {
                connectionMetadatas.add(buildConnectionMetadata(
                        connectionMetadata, group, weight, fromNodeId,
                        toNodeId));
            }
        }

        return connectionMetadatas;
    }

    /**
     * An endpoint that was not replicated contributes its original node id as the only entry.
     */
    protected static List<String> getFromNodeIds(
            ConnectionMetadata connectionMetadata,
            List<FlowNodeMetadata> fromNodes) {
        List<String> fromNodeIds = new LinkedList<>();
        if (fromNodes == null) {
            fromNodeIds.add(connectionMetadata.getFromNode());
        } else {
            for (FlowNodeMetadata flowNodeMetadata : fromNodes) {
                fromNodeIds.add(flowNodeMetadata.getId());
            }
        }

        return fromNodeIds;
    }

    /**
     * Mirrors getFromNodeIds for the target side.
     */
    protected static List<String> getToNodeIds(
            ConnectionMetadata connectionMetadata,
            List<FlowNodeMetadata> toNodes) {
        List<String> toNodeIds = new LinkedList<>();
        if (toNodes == null) {
            toNodeIds.add(connectionMetadata.getToNode());
        } else {
            for (FlowNodeMetadata flowNodeMetadata : toNodes) {
                toNodeIds.add(flowNodeMetadata.getId());
            }
        }

        return toNodeIds;
    }

    /**
     * Builds "node.port" endpoints from the given node ids and the original port names.
     */
    protected static ConnectionMetadata buildConnectionMetadata(
            ConnectionMetadata connectionMetadata, String group, double weight,
            String fromNode, String toNode) {
        String from = String.format("%s.%s", fromNode,
                connectionMetadata.getFromPort());
        String to = String.format("%s.%s", toNode,
                connectionMetadata.getToPort());
        ConnectionMetadata newConnectionMetadata = new ConnectionMetadata(
                connectionMetadata.getType(), from, to);
        newConnectionMetadata.setGroup(group);
        newConnectionMetadata.setChannelType(WeightFlowChannel.FLOW_CHANNEL_TYPE);

        // Tags are copied before the weight is written, so the per-copy share replaces any
        // original weight tag.
        newConnectionMetadata.getAllTags().putAll(connectionMetadata.getAllTags());
        newConnectionMetadata.getAllTags().put(WeightFlowChannel.ATTR_WEIGHT,
                String.valueOf(weight));
        return newConnectionMetadata;
    }

    /**
     * Cuts at the last '#': "op#2" gives "op", "a#b#3" gives "a#b", and an id without '#' is
     * returned as is.
     */
    public static String getOriginalOperatorId(String operatorId) {
        int index = operatorId.lastIndexOf('#');
        if (index != -1) {
            return operatorId.substring(0, index);
        }

        return operatorId;
    }

    /**
     * Modifies the node in place. Children are collapsed first so that recursion visits only the
     * surviving node of each group. Connections are merged only after that, and normalized last so
     * the check sees the summed weights.
     */
    public static FlowNodeMetadata trans2ProcessGraph(
            FlowNodeMetadata flowNodeMetadata) {
        if (flowNodeMetadata.getChildren().size() == 0) {
            return flowNodeMetadata;
        }

        removeReplicaChildren(flowNodeMetadata.getChildren());
        for (FlowNodeMetadata child : flowNodeMetadata.getChildren()) {
            trans2ProcessGraph(child);
        }
        removeReplicaConnections(flowNodeMetadata.getConnections());
        normalizeConnections(flowNodeMetadata.getConnections());

        return flowNodeMetadata;
    }

    /**
     * Children are grouped by id with the last "#" suffix stripped. The first child of each group
     * is kept and renamed to the stripped id and alias. Later ones are removed through the
     * iterator and raise the kept node's count. A kept count of 0 is taken as one node, so the
     * first duplicate sets it to 2.
     */
    protected static void removeReplicaChildren(
            List<FlowNodeMetadata> children) {
        Map<String, FlowNodeMetadata> flowNodeMetadataMap = new HashMap<>();

        for (Iterator<FlowNodeMetadata> it = children.iterator(); it
                .hasNext();) {
            FlowNodeMetadata flowNodeMetadata = it.next();
            String id = getReservedName(flowNodeMetadata.getId());

            FlowNodeMetadata existing = flowNodeMetadataMap.get(id);
            if (existing == null) {
                FlowMetadataUtils.replaceMetadataId(flowNodeMetadata, id);
                flowNodeMetadata
                        .setAlias(getReservedName(flowNodeMetadata.getAlias()));
                flowNodeMetadataMap.put(id, flowNodeMetadata);
                continue;
            }

            if (existing.getReplica() == 0) {
                existing.setReplica(2);
            } else {
                existing.setReplica(existing.getReplica() + 1);
            }

            it.remove();
        }
    }

    /**
     * The key joins the stripped endpoints, both ports and the group. Copies from one expansion
     * share a group and collapse together, while connections from separate expansions keep
     * distinct groups. A null group formats as "null", so null-group connections between the same
     * ports also merge.
     */
    protected static void removeReplicaConnections(
            List<ConnectionMetadata> connectionMetadatas) {
        Map<String, ConnectionMetadata> connectionMetadataMap = new HashMap<>();

        for (Iterator<ConnectionMetadata> it = connectionMetadatas
                .iterator(); it.hasNext();) {
            ConnectionMetadata connectionMetadata = it.next();
            String fromName = getReservedName(connectionMetadata.getFromNode());
            String toName = getReservedName(connectionMetadata.getToNode());

            String index = String.format("%s.%s:%s.%s:%s", fromName,
                    connectionMetadata.getFromPort(), toName,
                    connectionMetadata.getToPort(), connectionMetadata.getGroup());
            ConnectionMetadata existing = connectionMetadataMap.get(index);
            if (existing == null) {
                // Only the kept connection is rewritten to the stripped node names. Later matches
                // are dropped after their weights are added to it.
                connectionMetadata.setFrom(
                        String.format("%s.%s", fromName, connectionMetadata.getFromPort()));
                connectionMetadata.setTo(
                        String.format("%s.%s", toName, connectionMetadata.getToPort()));
                connectionMetadataMap.put(index, connectionMetadata);
                continue;
            }

            // merge the weight of the duplicate into the kept connection
            String weightTag = (String) connectionMetadata
                    .getTag(WeightFlowChannel.ATTR_WEIGHT);
            // A duplicate without a weight tag is removed without changing the kept weight.
            // Example: six copies at 0.5 each leave the kept connection at 3.0.
            if (weightTag != null) {
                double newWeight = Double.valueOf(weightTag);

                double oldWeight = 0;
                weightTag = (String) existing
                        .getTag(WeightFlowChannel.ATTR_WEIGHT);
                if (weightTag != null) {
                    oldWeight = Double.valueOf(weightTag);
                }
                existing.getAllTags().put(WeightFlowChannel.ATTR_WEIGHT,
                        String.valueOf(oldWeight + newWeight));
            }

            it.remove();
        }
    }

    /**
     * Same stripping rule as getOriginalOperatorId.
     */
    protected static String getReservedName(String name) {
        int index = name.lastIndexOf('#');
        if (index != -1) {
            return name.substring(0, index);
        }

        return name;
    }

    protected static void normalizeConnections(
            List<ConnectionMetadata> connectionMetadatas) {
        for (ConnectionMetadata connectionMetadata : connectionMetadatas) {
            String weightTag = (String) connectionMetadata
                    .getTag(WeightFlowChannel.ATTR_WEIGHT);
            if (weightTag != null) {
                double weightValue = Double.valueOf(weightTag);
                // The test is one-sided, so it holds for any weight above 0.9999, including 3.0.
                // Four copies of 0.25 summed back to 1.0 are cleared here, while a weight of 0.5
                // is kept.
                if ((1 - weightValue) < 0.0001) {
                    connectionMetadata.getAllTags()
                            .remove(WeightFlowChannel.ATTR_WEIGHT);
                    connectionMetadata.setGroup("default");
                    connectionMetadata.setChannelType(null);
                }
            }
        }
    }

    /**
     * Adds the connection through FlowxUtils with null as the first argument, then may overwrite
     * its group based on the destination owner's id.
     */
    public static void addFlowConnection(FlowPort srcPort,
                                         FlowPort dstPort) {
        GeneralFlowConnection flowConnection = FlowxUtils
                .addFlowConnection(null, srcPort, dstPort);

        String destOpId = dstPort.getOwner().getId();
        String group = ExecutionGraphUtils.getOriginalOperatorId(destOpId);
        // A shorter result means a "#" suffix was stripped. For example, a destination "op#2" gets
        // group "op", and an id without a suffix leaves the group as addFlowConnection set it.
        if (group.length() != destOpId.length()) {
            flowConnection.setGroup(group);
        }
    }
}
