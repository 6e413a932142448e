/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): writes node profiles as XML. */
package org.gardavan.flowx.metadata.xml;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.flowx.metadata.FlowNodeProfile;
import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.flowx.metadata.PortType;
import org.gardavan.util.cntr.DependencyPolicy;

/**
 * <pre>
 * &lt;nodeprofiles&gt;
 *   &lt;nodeprofile name type clazz version [alias atom="false" stackMode breaker templatable replica dependencyPolicy]&gt;
 *     &lt;tags&gt;&lt;tag name value/&gt;..&lt;/tags&gt; &lt;lattices&gt;a,b&lt;/lattices&gt; &lt;parameters&gt;..&lt;/parameters&gt;
 *     &lt;inport name dataType [alias type lattice option="false" extendable connectionLimit visiable]&gt;[&lt;tags&gt;]&lt;/inport&gt;..
 *     &lt;outport ..&gt;..
 *   &lt;/nodeprofile&gt;
 * &lt;/nodeprofiles&gt;
 * </pre>
 * The same names as the operator-profile file, so FlowNodeBuilder reads name and clazz from both.
 */
public class NodeProfileFormater {
    public static final String NODE_PROFILES_ELEMENT = "nodeprofiles";
    public static final String NODE_PROFILE_ELEMENT = "nodeprofile";

    protected XmlParameterAccessor parameterAccessor = new XmlParameterAccessor();

    public Element writeProfiles(List<FlowNodeProfile> profiles) {
        Element element = DocumentHelper.createDocument().addElement(NODE_PROFILES_ELEMENT);
        for (FlowNodeProfile profile : profiles) {
            writeProfile(element.addElement(NODE_PROFILE_ELEMENT), profile);
        }
        return element;
    }

    protected void writeProfile(Element element, FlowNodeProfile profile) {
        element.addAttribute("name", profile.getName());
        element.addAttribute("alias", profile.getAlias());
        element.addAttribute("type", profile.getType());
        element.addAttribute("clazz", profile.getClazz());
        element.addAttribute("version", profile.getVersion());
        if (!profile.isAtom()) {
            element.addAttribute("atom", "false");
        }
        if (profile.isStackMode()) {
            element.addAttribute("stackMode", "true");
        }
        if (profile.isBreaker()) {
            element.addAttribute("breaker", "true");
        }
        if (profile.isTemplatable()) {
            element.addAttribute("templatable", "true");
        }
        if (profile.getReplica() != 0) {
            element.addAttribute("replica", String.valueOf(profile.getReplica()));
        }
        if (profile.getDependencyPolicy() != null
                && profile.getDependencyPolicy() != DependencyPolicy.PublicFirst) {
            element.addAttribute("dependencyPolicy", profile.getDependencyPolicy().name());
        }
        writeTags(element, profile.getAllTags());
        if (profile.getLattices().length > 0) {
            element.addElement("lattices").setText(String.join(",", profile.getLattices()));
        }
        if (profile.getParameters() != null) {
            parameterAccessor.writeParameters(profile.getParameters().getParameters(),
                    element.addElement("parameters"));
        }
        for (FlowPortProfile port : profile.getInputPorts()) {
            writePort(element.addElement("inport"), port, true);
        }
        for (FlowPortProfile port : profile.getOutputPorts()) {
            writePort(element.addElement("outport"), port, false);
        }
    }

    protected void writePort(Element element, FlowPortProfile port, boolean input) {
        element.addAttribute("name", port.getName());
        element.addAttribute("alias", port.getAlias());
        if (port.getType() != null && port.getType() != PortType.THROUGH) {
            element.addAttribute("type", port.getType().name());
        }
        element.addAttribute("dataType", port.getFlowDataType());
        if (port.getLattice() != null && !port.getLattice().isEmpty()) {
            element.addAttribute("lattice", port.getLattice());
        }
        if (input && !port.isOption()) {
            element.addAttribute("option", "false");
        }
        if (port.isExtendable()) {
            element.addAttribute("extendable", "true");
        }
        if (port.getConnectionLimit() != -1) {
            element.addAttribute("connectionLimit", String.valueOf(port.getConnectionLimit()));
        }
        element.addAttribute("visiable", port.getVisiable());
        writeTags(element, port.getAllTags());
    }

    protected void writeTags(Element element, Map<String, String> tags) {
        if (tags.isEmpty()) {
            return;
        }
        Element elTags = element.addElement("tags");
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            Element elTag = elTags.addElement("tag");
            elTag.addAttribute("name", entry.getKey());
            elTag.addAttribute("value", entry.getValue());
        }
    }
}
