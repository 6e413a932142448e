/*
 * Converts a list of operator profiles to and from a dom4j XML tree. Export writes one opprofiles
 * element with an opprofile child per profile, carrying attributes, tags, parameters, lattices,
 * ports, jars, compox descriptors and per-framework implementers. Import walks those children back
 * into new OperatorProfile objects and replaces the held list. The writer leaves out many
 * attributes when they hold their usual value, and the reader only calls a setter when the
 * attribute is present, so a round trip depends on the objects starting from those same values. A
 * single XmlParameterAccessor is shared by every parameters block in both directions.
 */
package org.gardavan.sengee.opp;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.base.lang.TaggerUnit;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.flowx.metadata.PortType;
import org.gardavan.flowx.metadata.xml.NodeProfileFormater;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.util.cntr.DependencyPolicy;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 算子画像表格式器
 */
public class OperatorProfileFormater extends AbstractElementFormater implements
		XmlSerializable {

	/**
	 * Used only while importing, to warn about child elements that no branch recognises; such
	 * elements are skipped, not rejected.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(NodeProfileFormater.class);

	/**
	 * Element and attribute names shared by the writer and the reader; renaming one changes the
	 * XML format in both directions at once.
	 */
	public static final String OP_PROFILES_ELEMENT = "opprofiles";
	public static final String OP_PROFILE_ELEMENT = "opprofile";
	public static final String INPORT_ELEMENT = "inport";
	public static final String OUTPORT_ELEMENT = "outport";
	public static final String OPERATOR_IMPLEMENTERS_ELEMENT = "opimplementers";
	public static final String OPERATOR_IMPLEMENTER_ELEMENT = "opimplementer";

	public static final String NAME_ATTRIBUTE = "name";
	public static final String TYPE_ATTRIBUTE = "type";
	public static final String PORTRAIT_ATTRIBUTE = "portrait";
	public static final String COMPUTION_FRAMEWORK_ATTRIBUTE = "computionFramework";
	public static final String VERSION_ATTRIBUTE = "version";

	public static final String LATTICES_ELEMENT = "lattices";
	public static final String TAGS_ELEMENT = "tags";
	public static final String TAG_ELEMENT = "tag";
	public static final String ATOM_ATTRIBUTE = "atom";
	public static final String STACK_MODE_ATTRIBUTE = "stackMode";
	public static final String BREAKER_ATTRIBUTE = "breaker";
	public static final String TEMPLATABLE_ATTRIBUTE = "templatable";
	public static final String REPLICA_ATTRIBUTE = "replica";
	public static final String CLAZZ_ATTRIBUTE = "clazz";
	public static final String DEPENDENCY_POLICY_ATTRIBUTE = "dependencyPolicy";

	public static final String PROVIDER_ELEMENT = "provider";
	public static final String DEBUG_CACHEABLE_ELEMENT = "debugCacheable";
	public static final String SUMMARY_ELEMENT = "summary";
	public static final String PARAMETERS_ELEMENT = "parameters";

	public static final String MAIN_JAR_ELEMENT = "mainJar";
	public static final String DEPENDENCIES_ELEMENT = "dependencies";
	public static final String JAR_ELEMENT = "jar";

	public static final String ID_ATTRIBUTE = "id";
	public static final String PARENT_ID_ATTRIBUTE = "parentId";
	public static final String VISIBLE_TYPE_ATTRIBUTE = "visibleType";

	public static final String FLOW_DATATYPE_ATTRIBUTE = "dataType";

	public static final String LATTICE_ATTRIBUTE = "lattice";
	public static final String OPTION_ATTRIBUTE = "option";
	public static final String EXTENDABLE_ATTRIBUTE = "extendable";
	public static final String VISIABLE_ATTRIBUTE = "visiable";
	public static final String CONN_LIMIT_ATTRIBUTE = "connectionLimit";

	public static final String VALUE_ATTRIBUTE = "value";

	/**
	 * One accessor instance serves every parameters block, on export and on import, for profiles
	 * and implementers alike.
	 */
	private XmlParameterAccessor xmlParameterAccessor;
	/**
	 * Source list for export and result of import; import assigns a new list here rather than
	 * filling the existing one.
	 */
	private List<OperatorProfile> operatorProfiles;

	public OperatorProfileFormater() {
		// The base formatter's supported-name list holds only the opprofiles root name.
		supportElementNames = new String[] { OP_PROFILES_ELEMENT };

		xmlParameterAccessor = new XmlParameterAccessor();
		operatorProfiles = new LinkedList<OperatorProfile>();
	}

	/**
	 * Writes the currently held profiles under the given parent, or as a new root when the parent
	 * is null.
	 */
	public Element exportObjectToElement(Element element)
			throws XmlAccessException {
		return writeOperatorProfiles(operatorProfiles, element);
	}

	protected Element writeOperatorProfiles(
			List<OperatorProfile> operatorProfiles, Element element)
			throws XmlAccessException {
		// A null parent makes opprofiles the root element; otherwise it is appended as a child,
		// and in both cases the new opprofiles element is returned.
		if (element == null) {
			element = createRootElement(element, OP_PROFILES_ELEMENT);
		} else {
			element = element.addElement(OP_PROFILES_ELEMENT);
		}

		for (OperatorProfile operatorProfile : operatorProfiles) {
			writeOperatorProfile(operatorProfile, element);
		}

		return element;
	}

	/**
	 * Children are written in a fixed order, but the reader dispatches on element names, so the
	 * order is not needed for import.
	 */
	protected Element writeOperatorProfile(OperatorProfile operatorProfile,
			Element element) throws XmlAccessException {

		Element elProfile = element.addElement(OP_PROFILE_ELEMENT);
		writeProfileAttributes(operatorProfile, elProfile);
		writeTags(operatorProfile.getAllTags(), elProfile);
		if (operatorProfile.getParameters() != null) {
			writeParameters(operatorProfile.getParameters(),
					PARAMETERS_ELEMENT, elProfile);
		}
		// An empty lattices array writes no element, so on import the profile keeps whatever
		// lattices it was created with.
		if (operatorProfile.getLattices().length > 0) {
			writeLattices(operatorProfile.getLattices(), elProfile);
		}

		for (FlowPortProfile flowPortProfile : operatorProfile
				.getInputPorts()) {
			writeInportProfile(flowPortProfile, elProfile);
		}
		for (FlowPortProfile flowPortProfile : operatorProfile
				.getOutputPorts()) {
			writeOutportProfile(flowPortProfile, elProfile);
		}

		Element el = elProfile.addElement(PROVIDER_ELEMENT);
		el.setText(operatorProfile.getProvider());


		// The flag is written only when true; on import an absent element leaves the profile's own
		// value.
		if (operatorProfile.isDebugCacheable()) {
			Element elDebugCacheable = elProfile
					.addElement(DEBUG_CACHEABLE_ELEMENT);
			elDebugCacheable.setText(String.valueOf(operatorProfile
					.isDebugCacheable()));
		}

		// A null or empty summary produces no summary element.
		if (operatorProfile.getSummary() != null
				&& operatorProfile.getSummary().length() > 0) {
			Element elSummary = elProfile.addElement(SUMMARY_ELEMENT);
			elSummary.setText(operatorProfile.getSummary());
		}

		if (operatorProfile.getMainJar() != null
				&& operatorProfile.getMainJar().length() > 0) {
			el = elProfile.addElement(MAIN_JAR_ELEMENT);
			el.setText(operatorProfile.getMainJar());
		}
		if (operatorProfile.getDependencies() != null) {
			writeDependencies(operatorProfile.getDependencies(), elProfile);
		}

		// The compox formatter appends its own element beneath the profile element; the reader
		// looks for a child named compoxes.
		if (operatorProfile.getCompoxDescriptors().size() != 0) {
			writeCompoxDescriptors(operatorProfile.getCompoxDescriptors(),
					elProfile);
		}
		// The implementers container is written even when the profile has no implementers, giving
		// an empty opimplementers element.
		writeOperatorImplementers(operatorProfile, elProfile);

		return elProfile;
	}

	/**
	 * Name, type, clazz, portrait, version and computionFramework are always written; the flag and
	 * number attributes below are written only when they differ from the value the reader assumes
	 * when they are absent.
	 */
	protected void writeProfileAttributes(OperatorProfile operatorProfile,
			Element element) {

		element.addAttribute(NAME_ATTRIBUTE, operatorProfile.getName());
		element.addAttribute(TYPE_ATTRIBUTE, operatorProfile.getType());
		element.addAttribute(CLAZZ_ATTRIBUTE, operatorProfile.getClazz());
		element.addAttribute(PORTRAIT_ATTRIBUTE, operatorProfile.getPortrait());
		element.addAttribute(VERSION_ATTRIBUTE, operatorProfile.getVersion());

		element.addAttribute(COMPUTION_FRAMEWORK_ATTRIBUTE,
				operatorProfile.getComputionFramework());

		// Atom is the reverse of the other flags: it is written only when false, so an absent atom
		// attribute means the profile keeps its default.
		if (!operatorProfile.isAtom()) {
			element.addAttribute(ATOM_ATTRIBUTE,
					String.valueOf(operatorProfile.isAtom()));
		}

		if (operatorProfile.isStackMode()) {
			element.addAttribute(STACK_MODE_ATTRIBUTE,
					String.valueOf(operatorProfile.isStackMode()));
		}
		if (operatorProfile.isBreaker()) {
			element.addAttribute(BREAKER_ATTRIBUTE,
					String.valueOf(operatorProfile.isBreaker()));
		}
		if (operatorProfile.isTemplatable()) {
			element.addAttribute(TEMPLATABLE_ATTRIBUTE,
					String.valueOf(operatorProfile.isTemplatable()));
		}
		// A replica of 0 is not written; for example 3 is written as replica="3".
		if (operatorProfile.getReplica() != 0) {
			element.addAttribute(REPLICA_ATTRIBUTE,
					String.valueOf(operatorProfile.getReplica()));
		}
		// PublicFirst is the omitted policy; any other value is written by its enum constant name,
		// which DependencyPolicy.valueOf reads back.
		if (operatorProfile.getDependencyPolicy() != DependencyPolicy.PublicFirst) {
			element.addAttribute(DEPENDENCY_POLICY_ATTRIBUTE,
					operatorProfile.getDependencyPolicy().name());
		}

	}

	/**
	 * Lattices become one comma-separated text node, for example {"a","b"} gives "a,b", which
	 * readLattices splits back into two entries.
	 */
	protected void writeLattices(String[] lattices, Element element) {

		Element elLattices = element.addElement(LATTICES_ELEMENT);
		String v = StringUtils.join(lattices, ',');
		elLattices.setText(v);
	}

	/**
	 * A null or empty tag map writes nothing at all, not even an empty tags element.
	 */
	protected void writeTags(Map<String, String> tags, Element element) {
		if (tags == null || tags.size() == 0) {
			return;
		}

		Element elTags = element.addElement(TAGS_ELEMENT);
		for (Map.Entry<String, String> entry : tags.entrySet()) {
			Element elTag = elTags.addElement(TAG_ELEMENT);
			elTag.addAttribute(NAME_ATTRIBUTE, entry.getKey());
			elTag.addAttribute(VALUE_ATTRIBUTE, entry.getValue());
		}
	}

	/**
	 * Wraps the group's parameter list in an element of the given name and lets the shared
	 * accessor write each parameter into it.
	 */
	protected void writeParameters(GroupParameter parameters,
			String parameterElementName, Element parent) {
		Element elParameters = parent.addElement(parameterElementName);
		xmlParameterAccessor.writeParameters(parameters.getParameters(),
				elParameters);
	}

	/**
	 * Input ports write name and dataType always; type, lattice, option, extendable and
	 * connectionLimit only when they differ from the values the reader leaves in place.
	 */
	protected Element writeInportProfile(FlowPortProfile portProfile,
			Element element) {
		Element el = element.addElement(INPORT_ELEMENT);
		el.addAttribute(NAME_ATTRIBUTE, portProfile.getName());
		// THROUGH is the type left unwritten, so a port read back without a type attribute keeps
		// FlowPortProfile's own default type.
		if (portProfile.getType() != PortType.THROUGH) {
			el.addAttribute(TYPE_ATTRIBUTE, portProfile.getType().name());
		}
		el.addAttribute(FLOW_DATATYPE_ATTRIBUTE,
				portProfile.getFlowDataType());
		if (portProfile.getLattice().length() > 0) {
			el.addAttribute(LATTICE_ATTRIBUTE, portProfile.getLattice());
		}
		// Option is written only when false and only on input ports; createFlowPortProfile reads
		// it only for inputs.
		if (!portProfile.isOption()) {
			el.addAttribute(OPTION_ATTRIBUTE,
					String.valueOf(portProfile.isOption()));
		}
		if (portProfile.isExtendable()) {
			el.addAttribute(EXTENDABLE_ATTRIBUTE,
					String.valueOf(portProfile.isExtendable()));
		}
		// A limit of -1 is left unwritten; any other value, for example 2, is written as
		// connectionLimit="2".
		if (portProfile.getConnectionLimit() != -1) {
			el.addAttribute(CONN_LIMIT_ATTRIBUTE,
					String.valueOf(portProfile.getConnectionLimit()));
		}
		
		writeTags(portProfile.getAllTags(), el);

		return el;
	}

	/**
	 * Same as the input-port writer except that output ports never carry the option attribute.
	 */
	protected Element writeOutportProfile(FlowPortProfile portProfile,
			Element element) {
		Element el = element.addElement(OUTPORT_ELEMENT);
		el.addAttribute(NAME_ATTRIBUTE, portProfile.getName());
		if (portProfile.getType() != PortType.THROUGH) {
			el.addAttribute(TYPE_ATTRIBUTE, portProfile.getType().name());
		}
		el.addAttribute(FLOW_DATATYPE_ATTRIBUTE,
				portProfile.getFlowDataType());
		if (portProfile.getLattice().length() > 0) {
			el.addAttribute(LATTICE_ATTRIBUTE, portProfile.getLattice());
		}

		if (portProfile.isExtendable()) {
			el.addAttribute(EXTENDABLE_ATTRIBUTE,
					String.valueOf(portProfile.isExtendable()));
		}
		if (portProfile.getConnectionLimit() != -1) {
			el.addAttribute(CONN_LIMIT_ATTRIBUTE,
					String.valueOf(portProfile.getConnectionLimit()));
		}

		writeTags(portProfile.getAllTags(), el);
		
		return el;
	}

	/**
	 * A fresh CompoxesFormater is created per call, so no compox state carries over between
	 * profiles or implementers.
	 */
	protected Element writeCompoxDescriptors(
			List<CompoxDescriptor> compoxDescriptors, Element element)
			throws XmlAccessException {
		CompoxesFormater compoxesFormater = new CompoxesFormater();
		compoxesFormater.setCompoxDescriptors(compoxDescriptors);
		return compoxesFormater.exportObjectToElement(element);
	}
	
	/**
	 * Each dependency string becomes its own jar child, in list order; an empty list still writes
	 * an empty dependencies element.
	 */
	protected Element writeDependencies(List<String> dependencies,
			Element element) {
		Element elDependencies = element.addElement(DEPENDENCIES_ELEMENT);
		for (String jar : dependencies) {
			Element elJar = elDependencies.addElement(JAR_ELEMENT);
			elJar.addText(jar);
		}

		return elDependencies;
	}
	
	/**
	 * Each implementer repeats most of the profile's layout, but its parameters come from
	 * getCfkParameters and it has no tags or debugCacheable element.
	 */
	protected void writeOperatorImplementers(OperatorProfile operatorProfile,
			Element element) throws XmlAccessException {
		Element elImplementers = element
				.addElement(OPERATOR_IMPLEMENTERS_ELEMENT);
		// Implementers come from the map's values, so their written order is the map's iteration
		// order, not the order they were read in.
		for(OperatorImplementer operatorImplementer:operatorProfile.getOperatorImplementers().values()){
			Element elImplementer = elImplementers
					.addElement(OPERATOR_IMPLEMENTER_ELEMENT);
			elImplementer.addAttribute(CLAZZ_ATTRIBUTE,
					operatorImplementer.getClazz());
			elImplementer.addAttribute(COMPUTION_FRAMEWORK_ATTRIBUTE,
					operatorImplementer.getComputionFramework());
			if (operatorImplementer.getReplica() != 0) {
				elImplementer
						.addAttribute(REPLICA_ATTRIBUTE, String.valueOf(operatorImplementer.getReplica()));
			}
			// As for the profile, PublicFirst is omitted and other policies are written by enum
			// name.
			if (operatorImplementer.getDependencyPolicy() != DependencyPolicy.PublicFirst) {
				elImplementer.addAttribute(DEPENDENCY_POLICY_ATTRIBUTE,
						operatorImplementer.getDependencyPolicy().name());
			}
			elImplementer.addAttribute(VERSION_ATTRIBUTE,
					operatorImplementer.getVersion());
			
			if (operatorImplementer.getCfkParameters() != null) {
				writeParameters(operatorImplementer.getCfkParameters(),
						PARAMETERS_ELEMENT, elImplementer);
			}

			if (operatorImplementer.getLattices().length > 0) {
				writeLattices(operatorImplementer.getLattices(), elImplementer);
			}
			for (FlowPortProfile flowPortProfile : operatorImplementer
					.getInputPorts()) {
				writeInportProfile(flowPortProfile, elImplementer);
			}
			for (FlowPortProfile flowPortProfile : operatorImplementer
					.getOutputPorts()) {
				writeOutportProfile(flowPortProfile, elImplementer);
			}

			Element el = elImplementer.addElement(PROVIDER_ELEMENT);
			el.setText(operatorImplementer.getProvider());


			if (operatorImplementer.getSummary() != null && !operatorImplementer.getSummary().isEmpty()) {
				el = elImplementer.addElement(SUMMARY_ELEMENT);
				el.setText(operatorImplementer.getSummary());
			}

			if (operatorImplementer.getMainJar() != null
					&& operatorImplementer.getMainJar().length() > 0) {
				el = elImplementer.addElement(MAIN_JAR_ELEMENT);
				el.setText(operatorImplementer.getMainJar());
			}
			if (operatorImplementer.getDependencies() != null) {
				writeDependencies(operatorImplementer.getDependencies(), elImplementer);
			}

			if (operatorImplementer.getCompoxDescriptors().size() != 0) {
				writeCompoxDescriptors(operatorImplementer.getCompoxDescriptors(),
						elImplementer);
			}			
		}	
	}

	/**
	 * Rejects elements the base formatter cannot import, then replaces the held profile list with
	 * the freshly read one.
	 */
	public void importObjectFromElement(Element element)
			throws XmlAccessException {
		if (!canImport(element)) {
			throw new XmlAccessException(String.format(
					"Can't import object from '%s' element!", element.getName()));
		}

		operatorProfiles = readOperatorProfiles(element);
	}

	/**
	 * Only opprofile children become profiles; any other child is logged and skipped, and an
	 * element without children yields an empty list.
	 */
	protected List<OperatorProfile> readOperatorProfiles(Element element)
			throws XmlAccessException {
		List<OperatorProfile> operatorProfiles = new LinkedList<OperatorProfile>();
		Iterator<Element> it = element.elementIterator();
		while (it.hasNext()) {
			Element el = it.next();
			if (el.getName().equals(OP_PROFILE_ELEMENT)) {
				operatorProfiles.add(readOperatorProfile(el));
			} else {
				logger.warn(String.format(
						"The %s encounted an invalid element '%s'!",
						OP_PROFILES_ELEMENT, el.getName()));
			}
		}

		return operatorProfiles;
	}

	/**
	 * Attributes are read first by createOperatorProfile, then each child element is dispatched by
	 * name, so children may appear in any order.
	 */
	protected OperatorProfile readOperatorProfile(Element element)
			throws XmlAccessException {
		OperatorProfile operatorProfile = createOperatorProfile(element);
		Iterator<Element> it = element.elementIterator();
		while (it.hasNext()) {
			Element el = it.next();
			if (el.getName().equals(TAGS_ELEMENT)) {
				readTags(operatorProfile, el);
			} else if (el.getName().equals(LATTICES_ELEMENT)) {
				operatorProfile.setLattices(readLattices(el));
			} else if (el.getName().equals(PARAMETERS_ELEMENT)) {
				operatorProfile.setParameters(readParameters(el));
			} else if (el.getName().equals(PROVIDER_ELEMENT)) {
				operatorProfile.setProvider(el.getTextTrim());
			} else if (el.getName().equals(DEBUG_CACHEABLE_ELEMENT)) {
				operatorProfile
						.setDebugCacheable(Boolean.valueOf(el.getTextTrim()));
			} else if (el.getName().equals(SUMMARY_ELEMENT)) {
				operatorProfile.setSummary(el.getTextTrim());
			} else if (el.getName().equals(INPORT_ELEMENT)) {
				// A port equal, by FlowPortProfile.equals, to one already added is dropped, so
				// repeated inport elements keep only the first.
				FlowPortProfile inputPort = createFlowPortProfile(el, true);
				if (!operatorProfile.getInputPorts().contains(inputPort)) {
					operatorProfile.getInputPorts().add(inputPort);
				}
			} else if (el.getName().equals(OUTPORT_ELEMENT)) {
				FlowPortProfile outputPort = createFlowPortProfile(el, false);
				if (!operatorProfile.getOutputPorts().contains(outputPort)) {
					operatorProfile.getOutputPorts().add(outputPort);
				}
			} else if (el.getName().equals(MAIN_JAR_ELEMENT)) {
				operatorProfile.setMainJar(el.getTextTrim());
			} else if (el.getName().equals(DEPENDENCIES_ELEMENT)) {
				operatorProfile.setDependencies(readDependencies(el));
			} else if (el.getName().equals("compoxes")) {
				CompoxesFormater compoxesFormater = new CompoxesFormater();
				compoxesFormater.importObjectFromElement(el);
				operatorProfile.setCompoxDescriptors(compoxesFormater
						.getCompoxDescriptors());
			} else if (el.getName().equals(OPERATOR_IMPLEMENTERS_ELEMENT)) {
				readOperatorImplementers(operatorProfile, el);
			} else {
				logger.warn(String.format(
						"The %s encounted an invalid element '%s'!",
						OP_PROFILE_ELEMENT, el.getName()));
			}
		}

		return operatorProfile;
	}

	/**
	 * Fills the shared accessor from the element and copies its parameters into a new
	 * GroupParameter, so the returned group does not hold the accessor's own list.
	 */
	protected GroupParameter readParameters(Element elParameters)
			throws XmlAccessException {
		GroupParameter groupParameter = new GroupParameter();
		xmlParameterAccessor.importObjectFromElement(elParameters);
		groupParameter.getParameters().addAll(
				xmlParameterAccessor.getParameters());

		return groupParameter;
	}

	/**
	 * Attributes fetched with false are stored as returned; those fetched with true are
	 * null-checked, and null leaves the profile's default.
	 */
	protected OperatorProfile createOperatorProfile(Element element)
			throws XmlAccessException {
		OperatorProfile operatorProfile = new OperatorProfile();
		String value = getAttribute(element, NAME_ATTRIBUTE, false);
		operatorProfile.setName(value);
		value = getAttribute(element, TYPE_ATTRIBUTE, false);
		operatorProfile.setType(value);
		value = getAttribute(element, CLAZZ_ATTRIBUTE, false);
		operatorProfile.setClazz(value);
		value = getAttribute(element, PORTRAIT_ATTRIBUTE, false);
		operatorProfile.setPortrait(value);
		value = getAttribute(element, VERSION_ATTRIBUTE, false);
		operatorProfile.setVersion(value);

		// Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
		// "yes", sets false.
		value = getAttribute(element, ATOM_ATTRIBUTE, true);
		if (value != null) {
			operatorProfile.setAtom(Boolean.valueOf(value));
		}
		value = getAttribute(element, STACK_MODE_ATTRIBUTE, true);
		if (value != null) {
			operatorProfile.setStackMode(Boolean.valueOf(value));
		}
		value = getAttribute(element, BREAKER_ATTRIBUTE, true);
		if (value != null) {
			operatorProfile.setBreaker(Boolean.valueOf(value));
		}
		value = getAttribute(element, TEMPLATABLE_ATTRIBUTE, true);
		if (value != null) {
			operatorProfile.setTemplatable(Boolean.valueOf(value));
		}
		// Replica and dependencyPolicy are parsed strictly: non-numeric text throws
		// NumberFormatException and an unknown policy name throws IllegalArgumentException.
		value = getAttribute(element, REPLICA_ATTRIBUTE, true);
		if (value != null) {
			operatorProfile.setReplica(Integer.valueOf(value));
		}
		value = getAttribute(element, COMPUTION_FRAMEWORK_ATTRIBUTE, false);
		operatorProfile.setComputionFramework(value);
		value = getAttribute(element, DEPENDENCY_POLICY_ATTRIBUTE, true);
		if (value != null) {
			operatorProfile.setDependencyPolicy(DependencyPolicy.valueOf(value));
		}
		return operatorProfile;
	}

	/**
	 * Splits the trimmed text on commas, so "a,b" gives two entries, while an empty element gives
	 * a one-entry array holding an empty string.
	 */
	protected String[] readLattices(Element elLattices)
			throws XmlAccessException {
		String text = elLattices.getTextTrim();
		return text.split(",");
	}

	/**
	 * Only tag children are read; each supplies a name and value passed to addTag on any
	 * TaggerUnit, which covers both profiles and ports.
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

	/**
	 * The name is fetched first because the port is constructed from it; the other attributes are
	 * applied only when present.
	 */
	protected FlowPortProfile createFlowPortProfile(Element element,
			boolean input) throws XmlAccessException {
		String name = getAttribute(element, NAME_ATTRIBUTE, false);

		FlowPortProfile flowPort = new FlowPortProfile(name);
		String value = getAttribute(element, TYPE_ATTRIBUTE, true);
		if (value != null) {
			flowPort.setType(PortType.valueOf(value));
		}
		value = getAttribute(element, FLOW_DATATYPE_ATTRIBUTE, true);
		if (value != null) {
			flowPort.setFlowDataType(value);
		}

		value = getAttribute(element, LATTICE_ATTRIBUTE, true);
		if (value != null) {
			flowPort.setLattice(value);
		}
		// The option attribute is read only when the caller marks the port as an input, matching
		// the writer, which never emits it on outputs.
		if (input) {
			value = getAttribute(element, OPTION_ATTRIBUTE, true);
			if (value != null) {
				flowPort.setOption(Boolean.valueOf(value));
			}
		}
		value = getAttribute(element, EXTENDABLE_ATTRIBUTE, true);
		if (value != null) {
			flowPort.setExtendable(Boolean.valueOf(value));
		}
		// Unlike the other attributes, an empty visiable value is treated the same as an absent
		// one.
		value = getAttribute(element, VISIABLE_ATTRIBUTE, true);
		if (StringUtils.isNotEmpty(value)) {
			flowPort.setVisiable(value);
		}
		value = getAttribute(element, CONN_LIMIT_ATTRIBUTE, true);
		if (value != null) {
			flowPort.setConnectionLimit(Integer.valueOf(value));
		}
		// Only the first tags child of the port is read.
		Element elTags = element.element(TAGS_ELEMENT);
		if (elTags != null) {
			readTags(flowPort, elTags);
		}

		return flowPort;
	}

	/**
	 * Jar text is taken with getText, not trimmed, so surrounding whitespace inside a jar element
	 * is kept, unlike mainJar.
	 */
	protected List<String> readDependencies(Element element) {
		List<String> dependencies = new LinkedList<String>();
		for (Object el : element.elements(JAR_ELEMENT)) {
			Element elJar = (Element) el;
			dependencies.add(elJar.getText());
		}

		return dependencies;
	}

	/**
	 * Each opimplementer child becomes a new OperatorImplementer; its attributes are read here and
	 * its child elements by readOperatorImplementer.
	 */
	protected void readOperatorImplementers(OperatorProfile operatorProfile,
			Element elImplementers) throws XmlAccessException {
		
		for (Object e: elImplementers
				.elements(OPERATOR_IMPLEMENTER_ELEMENT)) {
			OperatorImplementer operatorImplementer = new OperatorImplementer();
			Element elImplementer = (Element) e;
			String value = getAttribute(elImplementer, CLAZZ_ATTRIBUTE, false);
			operatorImplementer.setClazz(value);
			value = getAttribute(elImplementer, COMPUTION_FRAMEWORK_ATTRIBUTE, false);
			operatorImplementer.setComputionFramework(value);			
			value = getAttribute(elImplementer, REPLICA_ATTRIBUTE, true);
			if (value != null) {
				operatorImplementer.setReplica(Integer.valueOf(value));
			}
			value = getAttribute(elImplementer, VERSION_ATTRIBUTE, false);
			operatorImplementer.setVersion(value);
			
			value = getAttribute(elImplementer, DEPENDENCY_POLICY_ATTRIBUTE, true);
			if (value != null) {
				operatorImplementer
						.setDependencyPolicy(DependencyPolicy.valueOf(value));
			}
			readOperatorImplementer(elImplementer, operatorImplementer);
			// Implementers are keyed by computionFramework, so two with the same framework leave
			// only the later one in the map.
			operatorProfile.getOperatorImplementers().put(operatorImplementer.getComputionFramework(), operatorImplementer);
		}		
	}

	/**
	 * Dispatches each child by name as the profile reader does, but has no tags or debugCacheable
	 * branch; those elements are logged and skipped here.
	 */
	protected void readOperatorImplementer(Element elImplementer,
			OperatorImplementer operatorImplementer) throws XmlAccessException {
		Iterator<Element> it = elImplementer.elementIterator();
		while (it.hasNext()) {
			Element el = it.next();		
			if (el.getName().equals(PROVIDER_ELEMENT)) {
				operatorImplementer.setProvider(el.getTextTrim());
			} else if (el.getName().equals(SUMMARY_ELEMENT)) {
				operatorImplementer.setSummary(el.getTextTrim());
			} else if (el.getName().equals(PARAMETERS_ELEMENT)) {
				operatorImplementer.setCfkParameters(readParameters(el));
			} else if (el.getName().equals(LATTICES_ELEMENT)) {
				operatorImplementer.setLattices(readLattices(el));
			} else if (el.getName().equals(INPORT_ELEMENT)) {
				FlowPortProfile profile = createFlowPortProfile(el, true);
				if (!operatorImplementer.getInputPorts().contains(profile)) {
					operatorImplementer.getInputPorts().add(profile);
				}
			} else if (el.getName().equals(OUTPORT_ELEMENT)) {
				FlowPortProfile profile = createFlowPortProfile(el, false);
				if (!operatorImplementer.getOutputPorts().contains(profile)) {
					operatorImplementer.getOutputPorts().add(profile);
				}
			} else if (el.getName().equals(MAIN_JAR_ELEMENT)) {
				operatorImplementer.setMainJar(el.getTextTrim());
			} else if (el.getName().equals(DEPENDENCIES_ELEMENT)) {
				operatorImplementer.setDependencies(readDependencies(el));
			} else if (el.getName().equals("compoxes")) {
				CompoxesFormater compoxesFormater = new CompoxesFormater();
				compoxesFormater.importObjectFromElement(el);
				operatorImplementer.setCompoxDescriptors(compoxesFormater
						.getCompoxDescriptors());
			} else {
				logger.warn(String.format(
						"The %s encounted an invalid element '%s'!", OPERATOR_IMPLEMENTER_ELEMENT, el.getName()));
			}
		}		
	}

	public List<OperatorProfile> getOperatorProfiles() {
		return operatorProfiles;
	}

	/**
	 * Stores the caller's list reference, which the next export writes from directly.
	 */
	public void setOperatorProfiles(List<OperatorProfile> operatorProfiles) {
		this.operatorProfiles = operatorProfiles;
	}
}
