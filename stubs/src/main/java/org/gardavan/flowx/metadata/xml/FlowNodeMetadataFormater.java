/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): reads and writes the graph XML of flow-node metadata. */
package org.gardavan.flowx.metadata.xml;

import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.metadata.PortType;
import org.gardavan.util.cntr.DependencyPolicy;
import org.gardavan.util.xml.XmlAccessException;

/**
 * The graph XML:
 * <pre>
 * &lt;flownode id name [alias version atom="false" breaker="true" enabled="false" replica
 *           x y width height dependencyPolicy]&gt;
 *   &lt;note&gt;text&lt;/note&gt;
 *   &lt;tags&gt;&lt;tag name value/&gt;..&lt;/tags&gt;
 *   &lt;inport name [alias] dataType [type connectionLimit extendable option]&gt;[&lt;flowMeta&gt;text&lt;/flowMeta&gt;]&lt;/inport&gt;..
 *   &lt;outport ...&gt;..
 *   &lt;parameters&gt;..&lt;/parameters&gt;                 (configx parameter XML)
 *   &lt;children&gt;&lt;flownode ..&gt;..&lt;/children&gt;
 *   &lt;connections&gt;
 *     &lt;connection from="node.port" to="node.port" [type group channelType scope enabled="false"]&gt;[&lt;tags&gt;..]&lt;/connection&gt;
 *   &lt;/connections&gt;
 * &lt;/flownode&gt;
 * </pre>
 * Attributes holding a default value are left out. In connections the node id "parent" names
 * the enclosing node's own port.
 */
public class FlowNodeMetadataFormater {
    public static final String FLOW_NODE_ELEMENT = "flownode";
    public static final String NOTE_ELEMENT = "note";
    public static final String TAGS_ELEMENT = "tags";
    public static final String TAG_ELEMENT = "tag";
    public static final String INPORT_ELEMENT = "inport";
    public static final String OUTPORT_ELEMENT = "outport";
    public static final String FLOW_META_ELEMENT = "flowMeta";
    public static final String PARAMETERS_ELEMENT = "parameters";
    public static final String CHILDREN_ELEMENT = "children";
    public static final String CONNECTIONS_ELEMENT = "connections";
    public static final String CONNECTION_ELEMENT = "connection";

    protected XmlParameterAccessor parameterAccessor = new XmlParameterAccessor();

    public FlowNodeMetadata readFlowNode(Element element) throws XmlAccessException {
        try {
            return readNode(element, null);
        } catch (RuntimeException e) {
            throw new XmlAccessException(String.format("Invalid flow node element: %s", e.getMessage()), e);
        }
    }

    protected FlowNodeMetadata readNode(Element element, FlowNodeMetadata parent)
            throws XmlAccessException {
        if (!FLOW_NODE_ELEMENT.equals(element.getName())) {
            throw new XmlAccessException(String.format("Expected a '%s' element, found '%s'!",
                    FLOW_NODE_ELEMENT, element.getName()));
        }
        FlowNodeMetadata node = new FlowNodeMetadata(required(element, "id"), required(element, "name"));
        node.setParent(parent);
        node.setAlias(element.attributeValue("alias"));
        node.setVersion(element.attributeValue("version"));
        node.setAtom(!"false".equals(element.attributeValue("atom")));
        node.setBreaker("true".equals(element.attributeValue("breaker")));
        node.setEnabled(!"false".equals(element.attributeValue("enabled")));
        node.setReplica(intValue(element, "replica", 0));
        node.setX(intValue(element, "x", 0));
        node.setY(intValue(element, "y", 0));
        node.setWidth(intValue(element, "width", 0));
        node.setHeight(intValue(element, "height", 0));
        String policy = element.attributeValue("dependencyPolicy");
        if (policy != null) {
            node.setDependencyPolicy(DependencyPolicy.valueOf(policy));
        }

        for (Element el : element.elements()) {
            String elName = el.getName();
            if (NOTE_ELEMENT.equals(elName)) {
                node.setNote(el.getText());
            } else if (TAGS_ELEMENT.equals(elName)) {
                readTags(el, node.getAllTags());
            } else if (INPORT_ELEMENT.equals(elName)) {
                node.getInputPorts().add(readPort(el));
            } else if (OUTPORT_ELEMENT.equals(elName)) {
                node.getOutputPorts().add(readPort(el));
            } else if (PARAMETERS_ELEMENT.equals(elName)) {
                GroupParameter parameters = new GroupParameter();
                parameters.getParameters().addAll(parameterAccessor.readParameters(el));
                node.setParameters(parameters);
            } else if (CHILDREN_ELEMENT.equals(elName)) {
                for (Element elChild : el.elements()) {
                    node.getChildren().add(readNode(elChild, node));
                }
            } else if (CONNECTIONS_ELEMENT.equals(elName)) {
                for (Element elConnection : el.elements(CONNECTION_ELEMENT)) {
                    node.getConnections().add(readConnection(elConnection));
                }
            }
        }
        return node;
    }

    protected FlowPortMetadata readPort(Element element) throws XmlAccessException {
        FlowPortMetadata port = new FlowPortMetadata(required(element, "name"));
        port.setAlias(element.attributeValue("alias"));
        String value = element.attributeValue("dataType");
        if (value != null) {
            port.setFlowDataType(value);
        }
        value = element.attributeValue("type");
        if (value != null) {
            port.setType(PortType.valueOf(value));
        }
        port.setConnectionLimit(intValue(element, "connectionLimit", -1));
        port.setExtendable("true".equals(element.attributeValue("extendable")));
        port.setOption("true".equals(element.attributeValue("option")));
        Element elMeta = element.element(FLOW_META_ELEMENT);
        if (elMeta != null) {
            port.setFlowMeta(elMeta.getText());
        }
        return port;
    }

    protected ConnectionMetadata readConnection(Element element) throws XmlAccessException {
        ConnectionMetadata connection = new ConnectionMetadata(element.attributeValue("type"),
                required(element, "from"), required(element, "to"));
        connection.setGroup(element.attributeValue("group"));
        connection.setChannelType(element.attributeValue("channelType"));
        connection.setScope(element.attributeValue("scope"));
        connection.setEnabled(!"false".equals(element.attributeValue("enabled")));
        Element elTags = element.element(TAGS_ELEMENT);
        if (elTags != null) {
            readTags(elTags, connection.getAllTags());
        }
        return connection;
    }

    protected void readTags(Element element, Map<String, String> tags) throws XmlAccessException {
        for (Element elTag : element.elements(TAG_ELEMENT)) {
            tags.put(required(elTag, "name"), elTag.attributeValue("value"));
        }
    }

    protected static String required(Element element, String name) throws XmlAccessException {
        String value = element.attributeValue(name);
        if (value == null) {
            throw new XmlAccessException(String.format("The '%s' element has no '%s' attribute!",
                    element.getName(), name));
        }
        return value;
    }

    protected static int intValue(Element element, String name, int defaultValue) {
        String value = element.attributeValue(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    /** the node as a new document's root element (parent null) or as a child of parent */
    public Element writeFlowNode(FlowNodeMetadata node, Element parent) {
        Element element = parent == null ? DocumentHelper.createDocument().addElement(FLOW_NODE_ELEMENT)
                : parent.addElement(FLOW_NODE_ELEMENT);
        element.addAttribute("id", node.getId());
        element.addAttribute("name", node.getName());
        element.addAttribute("alias", node.getAlias());
        element.addAttribute("version", node.getVersion());
        if (!node.isAtom()) {
            element.addAttribute("atom", "false");
        }
        if (node.isBreaker()) {
            element.addAttribute("breaker", "true");
        }
        if (!node.isEnabled()) {
            element.addAttribute("enabled", "false");
        }
        writeInt(element, "replica", node.getReplica());
        writeInt(element, "x", node.getX());
        writeInt(element, "y", node.getY());
        writeInt(element, "width", node.getWidth());
        writeInt(element, "height", node.getHeight());
        if (node.getDependencyPolicy() != null && node.getDependencyPolicy() != DependencyPolicy.PublicFirst) {
            element.addAttribute("dependencyPolicy", node.getDependencyPolicy().name());
        }

        if (node.getNote() != null) {
            element.addElement(NOTE_ELEMENT).setText(node.getNote());
        }
        writeTags(element, node.getAllTags());
        for (FlowPortMetadata port : node.getInputPorts()) {
            writePort(element.addElement(INPORT_ELEMENT), port);
        }
        for (FlowPortMetadata port : node.getOutputPorts()) {
            writePort(element.addElement(OUTPORT_ELEMENT), port);
        }
        if (node.getParameters() != null) {
            parameterAccessor.writeParameters(node.getParameters().getParameters(),
                    element.addElement(PARAMETERS_ELEMENT));
        }
        if (!node.getChildren().isEmpty()) {
            Element elChildren = element.addElement(CHILDREN_ELEMENT);
            for (FlowNodeMetadata child : node.getChildren()) {
                writeFlowNode(child, elChildren);
            }
        }
        if (!node.getConnections().isEmpty()) {
            Element elConnections = element.addElement(CONNECTIONS_ELEMENT);
            for (ConnectionMetadata connection : node.getConnections()) {
                writeConnection(elConnections.addElement(CONNECTION_ELEMENT), connection);
            }
        }
        return element;
    }

    protected void writePort(Element element, FlowPortMetadata port) {
        element.addAttribute("name", port.getName());
        element.addAttribute("alias", port.getAlias());
        element.addAttribute("dataType", port.getFlowDataType());
        if (port.getType() != null && port.getType() != PortType.THROUGH) {
            element.addAttribute("type", port.getType().name());
        }
        if (port.getConnectionLimit() != -1) {
            element.addAttribute("connectionLimit", String.valueOf(port.getConnectionLimit()));
        }
        if (port.isExtendable()) {
            element.addAttribute("extendable", "true");
        }
        if (port.isOption()) {
            element.addAttribute("option", "true");
        }
        if (port.getFlowMeta() != null) {
            element.addElement(FLOW_META_ELEMENT).setText(port.getFlowMeta());
        }
    }

    protected void writeConnection(Element element, ConnectionMetadata connection) {
        element.addAttribute("type", connection.getType());
        element.addAttribute("from", connection.getFrom());
        element.addAttribute("to", connection.getTo());
        element.addAttribute("group", connection.getGroup());
        element.addAttribute("channelType", connection.getChannelType());
        element.addAttribute("scope", connection.getScope());
        if (!connection.isEnabled()) {
            element.addAttribute("enabled", "false");
        }
        writeTags(element, connection.getAllTags());
    }

    protected void writeTags(Element element, Map<String, String> tags) {
        if (tags.isEmpty()) {
            return;
        }
        Element elTags = element.addElement(TAGS_ELEMENT);
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            Element elTag = elTags.addElement(TAG_ELEMENT);
            elTag.addAttribute("name", entry.getKey());
            elTag.addAttribute("value", entry.getValue());
        }
    }

    protected static void writeInt(Element element, String name, int value) {
        if (value != 0) {
            element.addAttribute(name, String.valueOf(value));
        }
    }
}
