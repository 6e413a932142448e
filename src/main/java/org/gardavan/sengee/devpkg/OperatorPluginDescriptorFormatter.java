/*
 * Converts between an operator plugin descriptor and its dom4j XML form. Import checks the element
 * with canImport and lets the inherited readPluginDescriptor fill the common fields. It then walks
 * the child elements and parses operator flags, ports, lattices, summary and group into a new
 * OperatorPluginDescriptor, which it keeps in the operatorPluginDescriptor field. Export appends
 * an operator element, or creates a root one, and writes that same field back out, so a caller
 * must import or call setOperatorPluginDescriptor before exporting. The writer leaves out flags
 * and port attributes in the states it tests for, such as a false breaker or a connection limit of
 * -1, and the reader leaves the matching fields untouched when they are absent.
 */
package org.gardavan.sengee.devpkg;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.flowx.metadata.PortType;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.util.xml.XmlAccessException;
import org.dom4j.Element;

public class OperatorPluginDescriptorFormatter extends PluginDescriptorFormatter
{
    /**
     * Makes operator the only element name this formatter supports; OPERATOR_ELEMENT is a static
     * field, so it is already set when this constructor runs even though it is declared below.
     */
    public OperatorPluginDescriptorFormatter() {
        supportElementNames = new String[] { OPERATOR_ELEMENT };
    }

    /**
     * Root element name, used both to accept elements on import and to create them on export.
     */
    public static String OPERATOR_ELEMENT = "operator";

    /**
     * Child element whose trimmed text names the computation framework; import rejects it when it
     * is empty.
     */
    public static final String COMPUTION_FRAMEWORK_ELEMENT = "computionFramework";

    /**
     * The atom, stackMode, breaker, templatable and debugCacheable elements hold boolean text
     * parsed with Boolean.valueOf, so anything other than a case-insensitive true reads as false.
     */
    public static final String ATOM_ELEMENT = "atom";

    public static final String STACK_MODE_ELEMENT = "stackMode";

    public static final String BREAKER_ELEMENT = "breaker";

    public static final String TEMPLATABLE_ELEMENT = "templatable";

    /**
     * Integer text; Integer.valueOf throws NumberFormatException on content such as 2x or an empty
     * element.
     */
    public static final String REPLICA_ELEMENT = "replica";

    public static final String DEBUG_CACHEABLE_ELEMENT = "debugCacheable";

    /**
     * Container elements for the port lists; only inport children of inports and outport children
     * of outports are read.
     */
    public static final String INPORTS_ELEMENT = "inports";

    public static final String INPORT_ELEMENT = "inport";

    public static final String OUTPORTS_ELEMENT = "outports";

    public static final String OUTPORT_ELEMENT = "outport";

    /**
     * Attribute name shared by port elements and tag elements.
     */
    public static final String NAME_ATTRIBUTE = "name";

    public static final String TYPE_ATTRIBUTE = "type";

    public static final String TAGS_ELEMENT = "tags";

    public static final String TAG_ELEMENT = "tag";

    public static final String FLOW_DATATYPE_ATTRIBUTE = "dataType";

    public static final String OPTION_ATTRIBUTE = "option";

    public static final String EXTENDABLE_ATTRIBUTE = "extendable";

    /**
     * Unlike the other port attributes, an empty visiable value is ignored on import rather than
     * stored.
     */
    public static final String VISIABLE_ATTRIBUTE = "visiable";

    /**
     * Written only when the limit is not -1, and parsed with Integer.valueOf on import.
     */
    public static final String CONN_LIMIT_ATTRIBUTE = "connectionLimit";

    public static final String VALUE_ATTRIBUTE = "value";

    /**
     * Element holding a comma-separated list of lattice names, for example a,b,c.
     */
    public static final String LATTICES_ELEMENT = "lattices";

    /**
     * Per-port attribute naming a single lattice, stored as plain text.
     */
    public static final String LATTICE_ATTRIBUTE = "lattice";

    public static final String SUMMARY_ELEMENT = "summary";

    public static final String GROUP_ELEMENT = "group";

    /**
     * Descriptor produced by the last import and written by export; it stays null until an import
     * or the setter sets it.
     */
    protected OperatorPluginDescriptor operatorPluginDescriptor;

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException {
        // Fails with XmlAccessException when canImport refuses the element, before any parsing, so
        // the held descriptor is left unchanged.
        if (!canImport(element)) {
            throw new XmlAccessException(String.format(
                    "Can't import object from '%s' element!",
                    element.getName()));
        }

        operatorPluginDescriptor = readOperatorDescriptor(element);
    }

    protected OperatorPluginDescriptor readOperatorDescriptor(Element element)
            throws XmlAccessException {
        OperatorPluginDescriptor pluginDescriptor = new OperatorPluginDescriptor();
        // Common plugin fields are filled first by the inherited reader; the loop below handles
        // only the operator-specific children.
        readPluginDescriptor(element, pluginDescriptor);
        // Children are visited in document order, so a repeated element overwrites the value set
        // by an earlier one; names not matched here are skipped by this loop.
        for (Object obj : element.elements()) {
            Element el = (Element) obj;
            if (el.getName().equals(COMPUTION_FRAMEWORK_ELEMENT)) {
                // An empty or whitespace-only framework fails here with IllegalArgumentException
                // from Validate, not with XmlAccessException.
                Validate.notEmpty(el.getTextTrim(),
                        String.format("%s is empty!",
                                COMPUTION_FRAMEWORK_ELEMENT));
                pluginDescriptor.setComputionFramework(el.getTextTrim());
            } else if (el.getName().equals(ATOM_ELEMENT)) {
                // For example, TRUE gives true and yes gives false.
                pluginDescriptor.setAtom(Boolean.valueOf(el.getTextTrim()));
            } else if (el.getName().equals(STACK_MODE_ELEMENT)) {
                pluginDescriptor.setStackMode(Boolean.valueOf(el.getTextTrim()));
            } else if (el.getName().equals(BREAKER_ELEMENT)) {
                pluginDescriptor.setBreaker(Boolean.valueOf(el.getTextTrim()));
            } else if (el.getName().equals(TEMPLATABLE_ELEMENT)) {
                pluginDescriptor.setTemplatable(Boolean.valueOf(el
                        .getTextTrim()));
            } else if (el.getName().equals(REPLICA_ELEMENT)) {
                pluginDescriptor.setReplica(Integer.valueOf(el.getTextTrim()));
            } else if (el.getName().equals(DEBUG_CACHEABLE_ELEMENT)) {
                pluginDescriptor.setDebugCacheable(Boolean.valueOf(el
                        .getTextTrim()));
            } else if (el.getName().equals(INPORTS_ELEMENT)) {
                pluginDescriptor.setInputPorts(readInports(el));
            } else if (el.getName().equals(OUTPORTS_ELEMENT)) {
                pluginDescriptor.setOutputPorts(readOutports(el));
            } else if (el.getName().equals(SUMMARY_ELEMENT)) {
                pluginDescriptor.setSummary(el.getTextTrim());
            } else if (el.getName().equals(LATTICES_ELEMENT)) {
                pluginDescriptor.setLattices(readLattices(el));
            } else if (el.getName().equals(GROUP_ELEMENT)) {
                pluginDescriptor.setGroup(el.getTextTrim());
            }
        }

        return pluginDescriptor;
    }

    /**
     * Splits the trimmed text on commas without trimming the parts: "a, b" gives "a" and " b", and
     * an empty element gives a one-element array holding an empty string, not an empty array.
     */
    private String[] readLattices(Element element)
    {
        String text = element.getTextTrim();
        return text.split(",");
    }

    /**
     * Builds input port profiles in document order and ignores children other than inport; an
     * inports element with no inport children gives an empty list.
     */
    protected List<FlowPortProfile> readInports(Element element)
            throws XmlAccessException {
        List<FlowPortProfile> inports = new LinkedList<FlowPortProfile>();
        for (Object obj : element.elements(INPORT_ELEMENT)) {
            Element el = (Element) obj;
            FlowPortProfile profile = createFlowPortProfile(el, true);
            inports.add(profile);
        }
        return inports;
    }

    /**
     * Works like readInports for outport children, but passes false so the option attribute is
     * never read.
     */
    protected List<FlowPortProfile> readOutports(Element element)
            throws XmlAccessException {
        List<FlowPortProfile> outports = new LinkedList<FlowPortProfile>();
        for (Object obj : element.elements(OUTPORT_ELEMENT)) {
            Element el = (Element) obj;
            FlowPortProfile profile = createFlowPortProfile(el, false);
            outports.add(profile);
        }
        return outports;
    }

    /**
     * Creates one port profile from a port element. The name is fetched with the flag false and
     * used without a null check. Every other attribute is fetched with true and applied only when
     * present, so an absent attribute leaves the profile's own value in place. The input argument
     * decides whether option is read.
     */
    protected FlowPortProfile createFlowPortProfile(Element element,
                                                    boolean input) throws XmlAccessException {
        String name = getAttribute(element, NAME_ATTRIBUTE, false);
        FlowPortProfile flowPort = new FlowPortProfile(name);

        String value = getAttribute(element, TYPE_ATTRIBUTE, true);
        if (value != null)
            flowPort.setType(PortType.valueOf(value));
        value = getAttribute(element, FLOW_DATATYPE_ATTRIBUTE, true);
        if (value != null)
            flowPort.setFlowDataType(value);

        // Only input ports carry the option attribute; on an outport it is ignored.
        if (input) {
            value = getAttribute(element, OPTION_ATTRIBUTE, true);
            if (value != null)
                flowPort.setOption(Boolean.valueOf(value));
        }

        value = getAttribute(element, EXTENDABLE_ATTRIBUTE, true);
        if (value != null)
            flowPort.setExtendable(Boolean.valueOf(value));

        value = getAttribute(element, VISIABLE_ATTRIBUTE, true);
        // isNotEmpty also skips an empty string, so visiable="" keeps the profile's existing
        // value.
        if (StringUtils.isNotEmpty(value))
            flowPort.setVisiable(value);

        value = getAttribute(element, LATTICE_ATTRIBUTE, true);
        if (value != null)
            flowPort.setLattice(value);

        value = getAttribute(element, CONN_LIMIT_ATTRIBUTE, true);
        if (value != null)
            flowPort.setConnectionLimit(Integer.valueOf(value));

        // Only the first tags child of the port is read.
        Element elTags = element.element(TAGS_ELEMENT);
        if (elTags != null) {
            readTags(flowPort, elTags);
        }

        return flowPort;
    }

    /**
     * Adds each tag child to any TaggerUnit, here a port profile, as a name/value pair. Both
     * attributes are fetched with the flag false, and children other than tag are skipped.
     */
    protected void readTags(TaggerUnit tagableMetadata, Element elTags)
            throws XmlAccessException {
        for (Object e : elTags.elements(TAG_ELEMENT)) {
            Element elTag = (Element) e;
            String name = getAttribute(elTag, NAME_ATTRIBUTE, false);
            String value = getAttribute(elTag, VALUE_ATTRIBUTE, false);
            tagableMetadata.addTag(name, value);
        }
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException {
        // With no parent, a new root operator element is created; otherwise the operator element
        // is appended to the given parent. In both cases the new element is returned, not the
        // parent.
        if (element == null) {
            element = createRootElement(element, OPERATOR_ELEMENT);
        } else {
            element = element.addElement(OPERATOR_ELEMENT);
        }

        // Writes the held descriptor, so it must already have been set by an import or the setter.
        writeOperatorDescriptor(element, operatorPluginDescriptor);
        return element;
    }

    /**
     * Writes the children in a fixed order: common fields, tags, operator flags, plugin files,
     * summary, lattices, group, then ports, dependencies, parameters and compoxes. Optional
     * strings are written only when non-empty; the name and the computation framework are always
     * written.
     */
    protected void writeOperatorDescriptor(Element element,
                                           OperatorPluginDescriptor operatorPluginDescriptor)
            throws XmlAccessException {
        element.addElement("name").setText(
                operatorPluginDescriptor.getName());

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getAlias()))
            element.addElement("alias").setText(
                    operatorPluginDescriptor.getAlias());

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getType()))
            element.addElement("type").setText(
                    operatorPluginDescriptor.getType());

        writeTags(operatorPluginDescriptor.getAllTags(), element);

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getPortrait()))
            element.addElement("portrait").setText(
                    operatorPluginDescriptor.getPortrait());

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getProvider()))
            element.addElement("provider").setText(
                    operatorPluginDescriptor.getProvider());

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getVersion()))
            element.addElement("version").setText(
                    operatorPluginDescriptor.getVersion());

        // Written unconditionally, which matches the import check that requires a non-empty
        // framework.
        element.addElement(COMPUTION_FRAMEWORK_ELEMENT).setText(operatorPluginDescriptor.getComputionFramework());

        // Atom is written only when false, the other flags only when true, and replica only when
        // non-zero. An absent element leaves the descriptor's value untouched on import, so a
        // round trip keeps a value only if the omitted state matches what a fresh
        // OperatorPluginDescriptor holds.
        if (!operatorPluginDescriptor.isAtom())
            element.addElement(ATOM_ELEMENT).setText(String.valueOf(operatorPluginDescriptor.isAtom()));
        if (operatorPluginDescriptor.isStackMode())
            element.addElement(STACK_MODE_ELEMENT).setText(String.valueOf(operatorPluginDescriptor.isStackMode()));
        if (operatorPluginDescriptor.isBreaker())
            element.addElement(BREAKER_ELEMENT).setText(String.valueOf(operatorPluginDescriptor.isBreaker()));
        if (operatorPluginDescriptor.isTemplatable())
            element.addElement(TEMPLATABLE_ELEMENT).setText(String.valueOf(operatorPluginDescriptor.isTemplatable()));
        if (operatorPluginDescriptor.getReplica() != 0)
            element.addElement(REPLICA_ELEMENT).setText(String.valueOf(operatorPluginDescriptor.getReplica()));
        if (operatorPluginDescriptor.isDebugCacheable())
            element.addElement(DEBUG_CACHEABLE_ELEMENT).setText(String.valueOf(operatorPluginDescriptor.isDebugCacheable()));

        if (StringUtils
                .isNotEmpty(operatorPluginDescriptor.getPluginInterface()))
            element.addElement("pluginInterface").setText(
                    operatorPluginDescriptor.getPluginInterface());

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getPluginJar()))
            element.addElement("pluginJar").setText(
                    operatorPluginDescriptor.getPluginJar());

        if (StringUtils
                .isNotEmpty(operatorPluginDescriptor.getEnvInitCommand()))
            element.addElement("envInitCommand").setText(
                    operatorPluginDescriptor.getEnvInitCommand());

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getSummary())) {
            element.addElement(SUMMARY_ELEMENT).setText(operatorPluginDescriptor.getSummary());
        }

        // A null array writes nothing, and writeLattices skips an empty one.
        if (operatorPluginDescriptor.getLattices() != null) {
            writeLattices(element, operatorPluginDescriptor.getLattices());
        }

        if (StringUtils.isNotEmpty(operatorPluginDescriptor.getGroup())) {
            element.addElement(GROUP_ELEMENT).setText(operatorPluginDescriptor.getGroup());
        }

        // The port lists must be non-null; an inports and an outports element are always added,
        // even when the lists are empty.
        writeInports(element, operatorPluginDescriptor.getInputPorts());

        writeOutports(element, operatorPluginDescriptor.getOutputPorts());

        writeDependencies(element, operatorPluginDescriptor.getDependencies());

        writeParameters(element, operatorPluginDescriptor.getParameters());

        writeCompoxes(element, operatorPluginDescriptor.getCompoxDescriptors());
    }

    protected void writeLattices(Element element,
                                 String[] lattices)
    {
        // Joined with commas so readLattices can split it back: {a, b} becomes a,b.
        if (lattices.length > 0) {
            Element elLattices = element.addElement(LATTICES_ELEMENT);
            String v = StringUtils.join(lattices, ',');
            elLattices.setText(v);
        }
    }

    /**
     * Always adds an inports element, even for an empty list, then one inport child for each
     * profile in list order.
     */
    protected void writeInports(Element element,
                                List<FlowPortProfile> inports) {
        Element elInports = element.addElement(INPORTS_ELEMENT);
        for (FlowPortProfile inport : inports) {
            writeInportProfile(inport, elInports);
        }
    }

    /**
     * Mirrors writeInports for output ports.
     */
    protected void writeOutports(Element element,
                                 List<FlowPortProfile> outports) {
        Element elOutports = element.addElement(OUTPORTS_ELEMENT);
        for (FlowPortProfile outport : outports) {
            writeOutportProfile(outport, elOutports);
        }
    }

    /**
     * Writes one inport element. The name and data type attributes are always set; every other
     * attribute is set only when it differs from the state tested below, which matches the
     * optional reads in createFlowPortProfile.
     */
    protected Element writeInportProfile(FlowPortProfile portProfile,
                                         Element element) {
        Element el = element.addElement(INPORT_ELEMENT);
        el.addAttribute(NAME_ATTRIBUTE, portProfile.getName());

        // THROUGH is left out, so on import no type is set and the profile keeps the type it
        // starts with.
        if (portProfile.getType() != PortType.THROUGH)
            el.addAttribute(TYPE_ATTRIBUTE, portProfile.getType().name());

        el.addAttribute(FLOW_DATATYPE_ATTRIBUTE, portProfile.getFlowDataType());

        // Option is written only when it is false; a missing option attribute is not read back, so
        // the profile's initial option stands.
        if (!portProfile.isOption())
            el.addAttribute(OPTION_ATTRIBUTE,
                    String.valueOf(portProfile.isOption()));

        if (portProfile.isExtendable())
            el.addAttribute(EXTENDABLE_ATTRIBUTE,
                    String.valueOf(portProfile.isExtendable()));

        if (StringUtils.isNotEmpty(portProfile.getVisiable()))
            el.addAttribute(VISIABLE_ATTRIBUTE, portProfile.getVisiable());

        if (StringUtils.isNotEmpty(portProfile.getLattice()))
            el.addAttribute(LATTICE_ATTRIBUTE, portProfile.getLattice());

        // A limit of -1 is the one value left unwritten.
        if (portProfile.getConnectionLimit() != -1)
            el.addAttribute(CONN_LIMIT_ATTRIBUTE,
                    String.valueOf(portProfile.getConnectionLimit()));

        writeTags(portProfile.getAllTags(), el);

        return el;
    }

    /**
     * Same as writeInportProfile without the option attribute, which readOutports never reads.
     */
    protected Element writeOutportProfile(FlowPortProfile portProfile,
                                          Element element) {
        Element el = element.addElement(OUTPORT_ELEMENT);
        el.addAttribute(NAME_ATTRIBUTE, portProfile.getName());

        if (portProfile.getType() != PortType.THROUGH)
            el.addAttribute(TYPE_ATTRIBUTE, portProfile.getType().name());

        el.addAttribute(FLOW_DATATYPE_ATTRIBUTE, portProfile.getFlowDataType());

        if (portProfile.isExtendable())
            el.addAttribute(EXTENDABLE_ATTRIBUTE,
                    String.valueOf(portProfile.isExtendable()));

        if (StringUtils.isNotEmpty(portProfile.getVisiable()))
            el.addAttribute(VISIABLE_ATTRIBUTE, portProfile.getVisiable());

        if (StringUtils.isNotEmpty(portProfile.getLattice()))
            el.addAttribute(LATTICE_ATTRIBUTE, portProfile.getLattice());

        if (portProfile.getConnectionLimit() != -1)
            el.addAttribute(CONN_LIMIT_ATTRIBUTE,
                    String.valueOf(portProfile.getConnectionLimit()));

        writeTags(portProfile.getAllTags(), el);

        return el;
    }

    /**
     * Skips null or empty maps so that no empty tags element is written. Each entry becomes a tag
     * element with name and value attributes, the form readTags expects.
     */
    @Override
    protected void writeTags(Map<String, String> tags, Element element) {
        if (tags == null) {
            return;
        }

        if (tags.size() == 0)
            return;

        Element elTags = element.addElement(TAGS_ELEMENT);
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            Element elTag = elTags.addElement(TAG_ELEMENT);
            elTag.addAttribute(NAME_ATTRIBUTE, entry.getKey());
            elTag.addAttribute(VALUE_ATTRIBUTE, entry.getValue());
        }
    }

    public OperatorPluginDescriptor getOperatorPluginDescriptor() {
        return operatorPluginDescriptor;
    }

    /**
     * Sets the descriptor that the next export writes.
     */
    public void setOperatorPluginDescriptor(
            OperatorPluginDescriptor operatorPluginDescriptor) {
        this.operatorPluginDescriptor = operatorPluginDescriptor;
    }
}
