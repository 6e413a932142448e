/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): builds the flow-node tree of a graph. */
package org.gardavan.flowx.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.gardavan.flowx.exception.FlowxException;
import org.gardavan.flowx.exception.FlowxRuntimeException;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.AbstractFlowNode;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.GeneralFlowConnection;
import org.gardavan.util.cntr.IsolatedComponentLoader;

/**
 * Instantiates the node tree of a graph: the class of a node is its name (graphs name operators
 * by class before they are built; with an operator-library file a profile name maps to its
 * clazz), created through its (FlowNodeMetadata, FlowNode parent, context) constructor. Enabled
 * children are built inside their container, then the container's connections are wired.
 */
public class FlowNodeBuilder {
    /** endpoint node id naming the container's own port */
    public static final String PARENT_ID = "parent";

    protected ClassLoader classLoader;
    protected Map<String, String> clazzMap = new HashMap<String, String>();

    /** classes come from the thread context class loader */
    public FlowNodeBuilder() {
    }

    /**
     * classes come from the thread context class loader; the file (operator or node profiles:
     * elements with "name" and "clazz" attributes under the root) maps profile names to classes
     */
    public FlowNodeBuilder(String opLibFile) {
        try {
            SAXReader reader = SAXReader.createDefault();
            Document document = reader.read(new File(opLibFile));
            for (Element element : document.getRootElement().elements()) {
                String name = element.attributeValue("name");
                String clazz = element.attributeValue("clazz");
                if (name != null && clazz != null) {
                    clazzMap.put(name, clazz);
                }
            }
        } catch (DocumentException e) {
            throw new FlowxRuntimeException(
                    String.format("Load operator library '%s' failed!", opLibFile), e);
        }
    }

    /** classes come from the component loader (each operator class from its own component) */
    public FlowNodeBuilder(IsolatedComponentLoader componentLoader) {
        this.classLoader = componentLoader;
    }

    public FlowNode buildFlowNode(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            FlowContext flowContext) throws FlowxException {
        return buildFlowNode(flowNodeMetadata, parent, flowContext, new String[] { null });
    }

    /**
     * @param scopes only connections of these scopes are wired (a null entry: connections
     *               without scope)
     */
    public FlowNode buildFlowNode(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            FlowContext flowContext, String[] scopes) throws FlowxException {
        FlowNode flowNode = createFlowNode(flowNodeMetadata, parent, flowContext);

        Map<String, FlowNode> children = new LinkedHashMap<String, FlowNode>();
        Set<String> disabled = new HashSet<String>();
        for (FlowNodeMetadata childMetadata : flowNodeMetadata.getChildren()) {
            if (!childMetadata.isEnabled()) {
                disabled.add(childMetadata.getId());
                continue;
            }
            FlowNode child = buildFlowNode(childMetadata, flowNode, flowContext, scopes);
            if (!(flowNode instanceof AbstractFlowNode)) {
                throw new FlowxException(String.format(
                        "The node '%s' (%s) can't hold child nodes!", flowNodeMetadata.getId(),
                        flowNode.getClass().getName()));
            }
            ((AbstractFlowNode<?>) flowNode).addChild(child);
            children.put(child.getId(), child);
        }

        List<GeneralFlowConnection> connections = new ArrayList<GeneralFlowConnection>();
        for (ConnectionMetadata connectionMetadata : flowNodeMetadata.getConnections()) {
            if (!connectionMetadata.isEnabled() || !inScopes(connectionMetadata.getScope(), scopes)
                    || disabled.contains(connectionMetadata.getFromNode())
                    || disabled.contains(connectionMetadata.getToNode())) {
                continue;
            }
            FlowPort srcPort = findPort(flowNode, children, connectionMetadata.getFromNode(),
                    connectionMetadata.getFromPort(), connectionMetadata);
            FlowPort dstPort = findPort(flowNode, children, connectionMetadata.getToNode(),
                    connectionMetadata.getToPort(), connectionMetadata);
            GeneralFlowConnection connection = FlowxUtils.addFlowConnection(
                    connectionMetadata.getScope(), srcPort, dstPort);
            connection.setGroup(connectionMetadata.getGroup());
            connection.setChannelType(connectionMetadata.getChannelType());
            connections.add(connection);
        }
        markLoops(children.values(), connections);

        return flowNode;
    }

    protected FlowNode createFlowNode(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            FlowContext flowContext) throws FlowxException {
        String clazzName = clazzMap.get(flowNodeMetadata.getName());
        if (clazzName == null) {
            clazzName = flowNodeMetadata.getName();
        }
        try {
            Class<?> clazz = Class.forName(clazzName, true, getClassLoader());
            if (!FlowNode.class.isAssignableFrom(clazz)) {
                throw new FlowxException(String.format("The class '%s' of node '%s' is no flow node!",
                        clazzName, flowNodeMetadata.getId()));
            }
            Constructor<?> constructor = findConstructor(clazz, flowNodeMetadata, parent, flowContext);
            if (constructor == null) {
                throw new FlowxException(String.format(
                        "The class '%s' of node '%s' has no constructor (FlowNodeMetadata, FlowNode, %s)!",
                        clazzName, flowNodeMetadata.getId(),
                        flowContext == null ? "FlowContext" : flowContext.getClass().getSimpleName()));
            }
            return (FlowNode) constructor.newInstance(flowNodeMetadata, parent, flowContext);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new FlowxException(String.format("Load class '%s' of node '%s' failed!", clazzName,
                    flowNodeMetadata.getId()), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new FlowxException(String.format("Create node '%s' (%s) failed: %s",
                    flowNodeMetadata.getId(), clazzName, cause.getMessage()), cause);
        } catch (ReflectiveOperationException e) {
            throw new FlowxException(String.format("Create node '%s' (%s) failed!",
                    flowNodeMetadata.getId(), clazzName), e);
        }
    }

    protected ClassLoader getClassLoader() {
        if (classLoader != null) {
            return classLoader;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : FlowNodeBuilder.class.getClassLoader();
    }

    /** a public 3-parameter constructor taking the metadata, the parent and the context */
    protected static Constructor<?> findConstructor(Class<?> clazz, FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, FlowContext flowContext) {
        for (Constructor<?> constructor : clazz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 3 && types[0].isInstance(flowNodeMetadata)
                    && (parent == null ? !types[1].isPrimitive() : types[1].isInstance(parent))
                    && (flowContext == null ? !types[2].isPrimitive() : types[2].isInstance(flowContext))) {
                return constructor;
            }
        }
        return null;
    }

    protected static boolean inScopes(String scope, String[] scopes) {
        for (String s : scopes) {
            if (Objects.equals(s, scope)) {
                return true;
            }
        }
        return false;
    }

    protected static FlowPort findPort(FlowNode container, Map<String, FlowNode> children,
            String nodeId, String portName, ConnectionMetadata connectionMetadata)
            throws FlowxException {
        FlowNode node = PARENT_ID.equals(nodeId) ? container : children.get(nodeId);
        if (node == null) {
            throw new FlowxException(String.format("The connection '%s' of node '%s' names no node '%s'!",
                    connectionMetadata, container.getId(), nodeId));
        }
        FlowPort port = node.getPortByName(portName);
        if (port == null) {
            throw new FlowxException(String.format("The connection '%s' of node '%s' names no port '%s.%s'!",
                    connectionMetadata, container.getId(), nodeId, portName));
        }
        return port;
    }

    /**
     * Marks the ports of every connection that closes a cycle among the children (a back edge
     * of a depth-first walk in children order).
     */
    protected static void markLoops(Iterable<FlowNode> children,
            List<GeneralFlowConnection> connections) {
        Map<FlowNode, List<GeneralFlowConnection>> outgoing = new HashMap<FlowNode, List<GeneralFlowConnection>>();
        for (FlowNode child : children) {
            outgoing.put(child, new ArrayList<GeneralFlowConnection>());
        }
        for (GeneralFlowConnection connection : connections) {
            FlowNode src = connection.getSourcePort().getOwner();
            FlowNode dst = connection.getDestinationPort().getOwner();
            if (outgoing.containsKey(src) && outgoing.containsKey(dst)) {
                outgoing.get(src).add(connection);
            }
        }
        Map<FlowNode, Integer> state = new HashMap<FlowNode, Integer>();
        for (FlowNode child : children) {
            visit(child, outgoing, state);
        }
    }

    private static void visit(FlowNode node, Map<FlowNode, List<GeneralFlowConnection>> outgoing,
            Map<FlowNode, Integer> state) {
        if (state.containsKey(node)) {
            return;
        }
        state.put(node, 1);
        for (GeneralFlowConnection connection : outgoing.get(node)) {
            FlowNode dst = connection.getDestinationPort().getOwner();
            Integer dstState = state.get(dst);
            if (dstState == null) {
                visit(dst, outgoing, state);
            } else if (dstState == 1) {
                connection.getSourcePort().setExistLoop(true);
                connection.getDestinationPort().setExistLoop(true);
            }
        }
        state.put(node, 2);
    }
}
