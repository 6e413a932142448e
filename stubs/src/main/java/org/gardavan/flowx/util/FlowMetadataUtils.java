/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): graph XML load/save and edits on flow-node metadata. */
package org.gardavan.flowx.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.metadata.xml.FlowNodeMetadataFormater;
import org.gardavan.util.xml.XmlAccessException;

/**
 * Connections belong to the node whose children they join; the endpoint node id "parent" is
 * that node's own port. See FlowNodeMetadataFormater for the XML.
 */
public abstract class FlowMetadataUtils {
    public static final String PARENT_ID = "parent";
    /** scope of the connections that only matter while a graph is defined (design time) */
    public static final String DEFINITION_SCOPE = "Def";

    public interface FlowNodeMetadataFilter {
        boolean match(FlowNodeMetadata flowNodeMetadata);
    }

    public static FlowNodeMetadata loadFlowNodeMetadataFromString(String xml)
            throws XmlAccessException {
        if (xml == null) {
            throw new XmlAccessException("The graph xml is null!");
        }
        try {
            Document document = SAXReader.createDefault().read(new StringReader(xml));
            return new FlowNodeMetadataFormater().readFlowNode(document.getRootElement());
        } catch (DocumentException e) {
            throw new XmlAccessException(String.format("Parse graph xml failed: %s", e.getMessage()), e);
        }
    }

    /** fileName: a file path, or "classpath:name" for a class-path resource */
    public static FlowNodeMetadata loadFlowNodeMetadataFromFile(String fileName)
            throws XmlAccessException {
        try {
            Document document;
            if (fileName.startsWith("classpath:")) {
                String resource = fileName.substring("classpath:".length());
                if (resource.startsWith("/")) {
                    resource = resource.substring(1);
                }
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = FlowMetadataUtils.class.getClassLoader();
                }
                try (InputStream in = loader.getResourceAsStream(resource)) {
                    if (in == null) {
                        throw new XmlAccessException(String.format("There is no resource '%s'!", fileName));
                    }
                    document = SAXReader.createDefault().read(in);
                }
            } else {
                document = SAXReader.createDefault().read(new File(fileName));
            }
            return new FlowNodeMetadataFormater().readFlowNode(document.getRootElement());
        } catch (DocumentException | IOException e) {
            throw new XmlAccessException(String.format("Load graph '%s' failed: %s", fileName, e.getMessage()), e);
        }
    }

    /** the graph XML; loadFlowNodeMetadataFromString reads it back */
    public static String flowNodeMetadata2String(FlowNodeMetadata flowNodeMetadata)
            throws XmlAccessException {
        Element element = new FlowNodeMetadataFormater().writeFlowNode(flowNodeMetadata, null);
        StringWriter out = new StringWriter();
        try {
            XMLWriter writer = new GraphXmlWriter(out);
            writer.write(element.getDocument());
            writer.flush();
        } catch (IOException e) {
            throw new XmlAccessException("Write graph xml failed!", e);
        }
        return out.toString();
    }

    /** the graph XML (as flowNodeMetadata2String), e.g. for handing a graph to an engine */
    public static String translate2String(FlowNodeMetadata flowNodeMetadata)
            throws XmlAccessException {
        return flowNodeMetadata2String(flowNodeMetadata);
    }

    public static void replaceMetadataId(FlowNodeMetadata flowNodeMetadata, String id) {
        flowNodeMetadata.setId(id);
    }

    public static void replaceMetadataName(FlowNodeMetadata flowNodeMetadata, String name) {
        flowNodeMetadata.setName(name);
    }

    /** depth first, the root included; null if absent */
    public static FlowNodeMetadata findFlowNodeMetadata(FlowNodeMetadata root, String id) {
        if (Objects.equals(root.getId(), id)) {
            return root;
        }
        for (FlowNodeMetadata child : root.getChildren()) {
            FlowNodeMetadata found = findFlowNodeMetadata(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The connections into "nodeId.portName" (held by the node's container), null if none.
     */
    public static List<ConnectionMetadata> findFromConnections(FlowNodeMetadata root, String to) {
        int inx = to.indexOf('.');
        String nodeId = to.substring(0, inx);
        String portName = to.substring(inx + 1);
        FlowNodeMetadata container = new GraphIndex(root).containerOf(nodeId);
        if (container == null) {
            return null;
        }
        List<ConnectionMetadata> connections = new LinkedList<ConnectionMetadata>();
        for (ConnectionMetadata connection : container.getConnections()) {
            if (nodeId.equals(connection.getToNode()) && portName.equals(connection.getToPort())) {
                connections.add(connection);
            }
        }
        return connections.isEmpty() ? null : connections;
    }

    /**
     * Walks upstream from the end node along enabled connections: a node matching the filter,
     * or one that nothing feeds, is a start node (the walk does not go beyond it). A node fed
     * through its container's port is fed by whatever feeds the container.
     */
    public static Set<FlowNodeMetadata> findStartNodes(FlowNodeMetadata root, String endId,
            FlowNodeMetadataFilter filter) {
        Set<FlowNodeMetadata> startNodes = new LinkedHashSet<FlowNodeMetadata>();
        GraphIndex index = new GraphIndex(root);
        FlowNodeMetadata end = index.byId.get(endId);
        if (end != null) {
            walkStartNodes(index, end, filter, new HashSet<String>(), startNodes);
        }
        return startNodes;
    }

    private static void walkStartNodes(GraphIndex index, FlowNodeMetadata node,
            FlowNodeMetadataFilter filter, Set<String> visited, Set<FlowNodeMetadata> startNodes) {
        if (!visited.add(node.getId())) {
            return;
        }
        if (filter != null && filter.match(node)) {
            startNodes.add(node);
            return;
        }
        Set<FlowNodeMetadata> upstream = index.upstream(node, true);
        if (upstream.isEmpty()) {
            startNodes.add(node);
            return;
        }
        for (FlowNodeMetadata up : upstream) {
            walkStartNodes(index, up, filter, visited, startNodes);
        }
    }

    public static FlowNodeMetadata subFlows(FlowNodeMetadata root, Set<String> startIds,
            Set<String> endIds) {
        return subFlows(root, startIds, endIds, false);
    }

    /**
     * Keeps the nodes on the paths from the start nodes to the end nodes (no start ids: from
     * the sources; no end ids: to the sinks) with their containers, and the connections among
     * them. A kept container keeps all its inner nodes unless it only encloses kept nodes.
     * Outside the definition state, definition-scope connections are not followed. The root is
     * pruned in place and returned.
     */
    public static FlowNodeMetadata subFlows(FlowNodeMetadata root, Set<String> startIds,
            Set<String> endIds, boolean definitionState) {
        GraphIndex index = new GraphIndex(root);
        Set<FlowNodeMetadata> up = closure(index, endIds, true, definitionState);
        Set<FlowNodeMetadata> down = closure(index, startIds, false, definitionState);
        Set<FlowNodeMetadata> onPath = newIdentitySet();
        for (FlowNodeMetadata node : index.byId.values()) {
            if (node != root && (up == null || up.contains(node)) && (down == null || down.contains(node))) {
                onPath.add(node);
            }
        }
        Set<FlowNodeMetadata> enclosing = newIdentitySet();
        for (FlowNodeMetadata node : onPath) {
            for (FlowNodeMetadata c = index.containerOf.get(node); c != null; c = index.containerOf.get(c)) {
                enclosing.add(c);
            }
        }
        prune(root, onPath, enclosing);
        return root;
    }

    /** null ids: every node; else the nodes reached from them (upstream or downstream) */
    private static Set<FlowNodeMetadata> closure(GraphIndex index, Set<String> ids, boolean upstream,
            boolean definitionState) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        Set<FlowNodeMetadata> reached = newIdentitySet();
        LinkedList<FlowNodeMetadata> todo = new LinkedList<FlowNodeMetadata>();
        for (String id : ids) {
            FlowNodeMetadata node = index.byId.get(id);
            if (node != null) {
                todo.add(node);
            }
        }
        while (!todo.isEmpty()) {
            FlowNodeMetadata node = todo.removeFirst();
            if (reached.add(node)) {
                todo.addAll(upstream ? index.upstream(node, definitionState)
                        : index.downstream(node, definitionState));
            }
        }
        return reached;
    }

    private static void prune(FlowNodeMetadata container, Set<FlowNodeMetadata> onPath,
            Set<FlowNodeMetadata> enclosing) {
        Set<String> kept = new HashSet<String>();
        for (Iterator<FlowNodeMetadata> it = container.getChildren().iterator(); it.hasNext();) {
            FlowNodeMetadata child = it.next();
            if (onPath.contains(child)) {
                kept.add(child.getId());
            } else if (enclosing.contains(child)) {
                kept.add(child.getId());
                prune(child, onPath, enclosing);
            } else {
                it.remove();
            }
        }
        for (Iterator<ConnectionMetadata> it = container.getConnections().iterator(); it.hasNext();) {
            ConnectionMetadata connection = it.next();
            if (!isKept(connection.getFromNode(), kept) || !isKept(connection.getToNode(), kept)) {
                it.remove();
            }
        }
    }

    private static boolean isKept(String nodeId, Set<String> kept) {
        return PARENT_ID.equals(nodeId) || kept.contains(nodeId);
    }

    /** drops, at every level, the connections of the given scopes */
    public static void removeConnections(FlowNodeMetadata root, String[] scopes) {
        for (Iterator<ConnectionMetadata> it = root.getConnections().iterator(); it.hasNext();) {
            String scope = it.next().getScope();
            for (String s : scopes) {
                if (Objects.equals(s, scope)) {
                    it.remove();
                    break;
                }
            }
        }
        for (FlowNodeMetadata child : root.getChildren()) {
            removeConnections(child, scopes);
        }
    }

    /**
     * Drops, at every level, the nodes that have ports but no connection at all (nodes without
     * ports stand on their own and stay).
     */
    public static void removeOrphans(FlowNodeMetadata root) {
        Set<String> connected = new HashSet<String>();
        for (ConnectionMetadata connection : root.getConnections()) {
            connected.add(connection.getFromNode());
            connected.add(connection.getToNode());
        }
        for (Iterator<FlowNodeMetadata> it = root.getChildren().iterator(); it.hasNext();) {
            FlowNodeMetadata child = it.next();
            boolean hasPorts = !child.getInputPorts().isEmpty() || !child.getOutputPorts().isEmpty();
            if (hasPorts && !connected.contains(child.getId())) {
                it.remove();
            } else {
                removeOrphans(child);
            }
        }
    }

    /**
     * Moves the nodes (children of one container) into the new node pack, which takes the place
     * of the first of them. Connections among them move inside; a connection crossing the border
     * is routed through a new port of pack ("inN"/"outN", one per outside source and one per
     * inside source).
     */
    public static void packNode(FlowNodeMetadata root, FlowNodeMetadata pack,
            Set<FlowNodeMetadata> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        GraphIndex index = new GraphIndex(root);
        FlowNodeMetadata container = index.containerOf.get(nodes.iterator().next());
        Map<String, FlowNodeMetadata> moved = new LinkedHashMap<String, FlowNodeMetadata>();
        for (FlowNodeMetadata child : container.getChildren()) {
            if (nodes.contains(child)) {
                moved.put(child.getId(), child);
            }
        }
        if (moved.size() != nodes.size()) {
            throw new IllegalArgumentException("The nodes to pack must have the same parent!");
        }

        int position = container.getChildren().indexOf(moved.values().iterator().next());
        container.getChildren().removeAll(moved.values());
        for (FlowNodeMetadata node : moved.values()) {
            pack.getChildren().add(node);
            node.setParent(pack);
        }
        container.getChildren().add(position, pack);
        pack.setParent(container);

        Map<String, String> outPorts = new HashMap<String, String>();
        Map<String, String> inPorts = new HashMap<String, String>();
        for (Iterator<ConnectionMetadata> it = container.getConnections().iterator(); it.hasNext();) {
            ConnectionMetadata connection = it.next();
            FlowNodeMetadata from = moved.get(connection.getFromNode());
            FlowNodeMetadata to = moved.get(connection.getToNode());
            if (from != null && to != null) {
                pack.getConnections().add(connection);
                it.remove();
            } else if (from != null) {
                String portName = outPorts.get(connection.getFrom());
                if (portName == null) {
                    portName = addPort(pack.getOutputPorts(), "out",
                            from.getOutputPort(connection.getFromPort()));
                    outPorts.put(connection.getFrom(), portName);
                    pack.getConnections().add(connection.copy(connection.getFrom(), PARENT_ID + "." + portName));
                }
                connection.setFrom(pack.getId() + "." + portName);
            } else if (to != null) {
                String portName = inPorts.get(connection.getFrom());
                boolean first = portName == null;
                if (first) {
                    portName = addPort(pack.getInputPorts(), "in", to.getInputPort(connection.getToPort()));
                    inPorts.put(connection.getFrom(), portName);
                }
                pack.getConnections().add(connection.copy(PARENT_ID + "." + portName, connection.getTo()));
                if (first) {
                    connection.setTo(pack.getId() + "." + portName);
                } else {
                    it.remove();
                }
            }
        }
    }

    /** adds a port "prefixN" (first free N from 1) typed like the inner port; returns its name */
    private static String addPort(List<FlowPortMetadata> ports, String prefix, FlowPortMetadata inner) {
        int n = 1;
        while (findPort(ports, prefix + n) != null) {
            n++;
        }
        FlowPortMetadata port = new FlowPortMetadata(prefix + n);
        if (inner != null) {
            port.setAlias(inner.getAlias());
            port.setFlowDataType(inner.getFlowDataType());
            port.setFlowMeta(inner.getFlowMeta());
        }
        ports.add(port);
        return port.getName();
    }

    private static FlowPortMetadata findPort(List<FlowPortMetadata> ports, String name) {
        for (FlowPortMetadata port : ports) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    /**
     * Inverse of packNode: the inner nodes of nodeId take its place in its container, and the
     * connections through its ports are joined into direct ones (attributes of the outer one).
     */
    public static void unparkNode(FlowNodeMetadata root, String nodeId) {
        GraphIndex index = new GraphIndex(root);
        FlowNodeMetadata node = index.byId.get(nodeId);
        FlowNodeMetadata container = node == null ? null : index.containerOf.get(node);
        if (container == null) {
            throw new IllegalArgumentException(String.format("There is no inner node '%s' to unpack!", nodeId));
        }

        int position = container.getChildren().indexOf(node);
        container.getChildren().remove(position);
        container.getChildren().addAll(position, node.getChildren());
        for (FlowNodeMetadata child : node.getChildren()) {
            child.setParent(container);
        }

        Map<String, List<ConnectionMetadata>> outerIn = new HashMap<String, List<ConnectionMetadata>>();
        Map<String, List<ConnectionMetadata>> outerOut = new HashMap<String, List<ConnectionMetadata>>();
        for (Iterator<ConnectionMetadata> it = container.getConnections().iterator(); it.hasNext();) {
            ConnectionMetadata connection = it.next();
            boolean touches = false;
            if (nodeId.equals(connection.getToNode())) {
                outerIn.computeIfAbsent(connection.getToPort(), k -> new ArrayList<ConnectionMetadata>()).add(connection);
                touches = true;
            }
            if (nodeId.equals(connection.getFromNode())) {
                outerOut.computeIfAbsent(connection.getFromPort(), k -> new ArrayList<ConnectionMetadata>()).add(connection);
                touches = true;
            }
            if (touches) {
                it.remove();
            }
        }

        List<ConnectionMetadata> none = new ArrayList<ConnectionMetadata>();
        for (ConnectionMetadata inner : node.getConnections()) {
            boolean fromParent = PARENT_ID.equals(inner.getFromNode());
            boolean toParent = PARENT_ID.equals(inner.getToNode());
            if (!fromParent && !toParent) {
                container.getConnections().add(inner);
            } else if (fromParent && !toParent) {
                for (ConnectionMetadata outer : outerIn.getOrDefault(inner.getFromPort(), none)) {
                    container.getConnections().add(outer.copy(outer.getFrom(), inner.getTo()));
                }
            } else if (!fromParent) {
                for (ConnectionMetadata outer : outerOut.getOrDefault(inner.getToPort(), none)) {
                    container.getConnections().add(outer.copy(inner.getFrom(), outer.getTo()));
                }
            } else {
                for (ConnectionMetadata in : outerIn.getOrDefault(inner.getFromPort(), none)) {
                    for (ConnectionMetadata out : outerOut.getOrDefault(inner.getToPort(), none)) {
                        container.getConnections().add(in.copy(in.getFrom(), out.getTo()));
                    }
                }
            }
        }
    }

    /**
     * Keeps line breaks and tabs in attribute values and carriage returns in text (a parser
     * turns raw ones into blanks and line feeds).
     */
    private static class GraphXmlWriter extends XMLWriter {
        GraphXmlWriter(StringWriter out) {
            super(out, new OutputFormat());
        }

        @Override
        protected String escapeAttributeEntities(String text) {
            return super.escapeAttributeEntities(text).replace("\n", "&#10;").replace("\r", "&#13;")
                    .replace("\t", "&#9;");
        }

        @Override
        protected String escapeElementEntities(String text) {
            return super.escapeElementEntities(text).replace("\r", "&#13;");
        }
    }

    private static Set<FlowNodeMetadata> newIdentitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<FlowNodeMetadata, Boolean>());
    }

    /** ids and containers of all nodes of a graph, and the neighbours of a node */
    private static class GraphIndex {
        final Map<String, FlowNodeMetadata> byId = new LinkedHashMap<String, FlowNodeMetadata>();
        final Map<FlowNodeMetadata, FlowNodeMetadata> containerOf = new IdentityHashMap<FlowNodeMetadata, FlowNodeMetadata>();

        GraphIndex(FlowNodeMetadata root) {
            add(root, null);
        }

        private void add(FlowNodeMetadata node, FlowNodeMetadata container) {
            byId.putIfAbsent(node.getId(), node);
            if (container != null) {
                containerOf.put(node, container);
            }
            for (FlowNodeMetadata child : node.getChildren()) {
                add(child, node);
            }
        }

        FlowNodeMetadata containerOf(String id) {
            FlowNodeMetadata node = byId.get(id);
            return node == null ? null : containerOf.get(node);
        }

        /** the nodes feeding node (through enabled connections); via "parent": what feeds the container */
        Set<FlowNodeMetadata> upstream(FlowNodeMetadata node, boolean definitionState) {
            Set<FlowNodeMetadata> result = new LinkedHashSet<FlowNodeMetadata>();
            FlowNodeMetadata container = containerOf.get(node);
            if (container == null) {
                return result;
            }
            for (ConnectionMetadata connection : container.getConnections()) {
                if (!follow(connection, definitionState) || !node.getId().equals(connection.getToNode())) {
                    continue;
                }
                if (PARENT_ID.equals(connection.getFromNode())) {
                    result.addAll(upstream(container, definitionState));
                } else {
                    FlowNodeMetadata from = childById(container, connection.getFromNode());
                    if (from != null) {
                        result.add(from);
                    }
                }
            }
            return result;
        }

        /** the nodes node feeds; via "parent": what the container feeds */
        Set<FlowNodeMetadata> downstream(FlowNodeMetadata node, boolean definitionState) {
            Set<FlowNodeMetadata> result = new LinkedHashSet<FlowNodeMetadata>();
            FlowNodeMetadata container = containerOf.get(node);
            if (container == null) {
                return result;
            }
            for (ConnectionMetadata connection : container.getConnections()) {
                if (!follow(connection, definitionState) || !node.getId().equals(connection.getFromNode())) {
                    continue;
                }
                if (PARENT_ID.equals(connection.getToNode())) {
                    result.addAll(downstream(container, definitionState));
                } else {
                    FlowNodeMetadata to = childById(container, connection.getToNode());
                    if (to != null) {
                        result.add(to);
                    }
                }
            }
            return result;
        }

        private static boolean follow(ConnectionMetadata connection, boolean definitionState) {
            return connection.isEnabled()
                    && (definitionState || !DEFINITION_SCOPE.equals(connection.getScope()));
        }

        private static FlowNodeMetadata childById(FlowNodeMetadata container, String id) {
            for (FlowNodeMetadata child : container.getChildren()) {
                if (child.getId().equals(id)) {
                    return child;
                }
            }
            return null;
        }
    }
}
