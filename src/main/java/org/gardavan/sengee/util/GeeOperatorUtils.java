/*
 * Static helpers map operator metadata both ways between the definer/profile model and the
 * persisted Gee* entities, and also work out port indices from port names. Each create* method
 * that returns an entity allocates a new one and hands it to the matching build* method. The
 * build* methods fill an existing entity in place, so the same code serves both inserting and
 * updating a loaded entity. Port lists on profiles and implementers go in through
 * buildGeeOperatorPort and come back through buildFlowPortProfile. createOperatorProfile can also
 * rebuild each stored implementer through createOperatorImplementer. No fields are kept, so calls
 * do not affect one another.
 */
package org.gardavan.sengee.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.metadata.FlowPortProfile;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.sengee.domain.res.GeeOperatorImplementer;
import org.gardavan.sengee.domain.res.GeeOperatorPort;
import org.gardavan.sengee.domain.res.GeeOperatorProfile;
import org.gardavan.sengee.dto.DtoOperatorProfile;
import org.gardavan.sengee.opp.OperatorDefiner;
import org.gardavan.sengee.opp.OperatorImplementer;
import org.gardavan.sengee.opp.OperatorProfile;
import org.gardavan.util.xml.XmlAccessException;

/**
 * Converts operator metadata between definer/profile objects and the Gee* entities. Lattices
 * become comma-joined strings, tags and dependencies JSON, and parameters and compox descriptors
 * XML. createOperatorProfile and createOperatorImplementer reverse these encodings.
 */
public class GeeOperatorUtils {

    /**
     * Allocates a new entity and delegates to buildGeeOperatorProfile. Because the entity is new,
     * any field that method skips for empty input stays at the GeeOperatorProfile default rather
     * than keeping an older value.
     */
    public static GeeOperatorProfile createGeeOperatorProfile(
            OperatorDefiner operatorDefiner) throws XmlAccessException {
        GeeOperatorProfile geeOperatorProfile = new GeeOperatorProfile();
        // XmlAccessException from parameter or compox serialization inside the build step reaches
        // the caller unchanged. No partly filled entity is returned in that case.
        buildGeeOperatorProfile(operatorDefiner, geeOperatorProfile);
        return geeOperatorProfile;
    }

    /**
     * Builds the DTO form. Unlike buildGeeOperatorProfile, tags and ports are passed on as
     * objects, not serialized. Class, help doc, jar, dependencies and compox descriptors are not
     * copied. Empty inputs leave the DTO field unset. getLattices() must not be null, since its
     * length is read.
     */
    public static DtoOperatorProfile createDtoOperatorProfile(
            OperatorDefiner operatorDefiner) throws XmlAccessException {
        DtoOperatorProfile dtoOperatorProfile = new DtoOperatorProfile();
        dtoOperatorProfile.setSummary(operatorDefiner.getSummary());
        dtoOperatorProfile.setBreaker(operatorDefiner.isBreaker());
        dtoOperatorProfile.setAtom(operatorDefiner.isAtom());
        dtoOperatorProfile.setStackMode(operatorDefiner.isStackMode());
        dtoOperatorProfile.setName(operatorDefiner.getName());
        dtoOperatorProfile.setType(operatorDefiner.getType());
        dtoOperatorProfile.setVersion(operatorDefiner.getVersion());
        dtoOperatorProfile.setProvider(operatorDefiner.getProvider());
        // These scalar fields are copied without any check, so null values on the definer arrive
        // in the DTO as null.
        dtoOperatorProfile.setReplica(operatorDefiner.getReplica());
        // Joined with ',' to match split(",") on the way back, e.g. ["x","y"] -> "x,y".
        if (operatorDefiner.getLattices().length > 0) {
            dtoOperatorProfile.setLattices(StringUtils.join(
                    operatorDefiner.getLattices(), ','));
        }
        // Copied without a check. Only the collection-like fields below are guarded against being
        // empty.
        dtoOperatorProfile.setDebugCacheable(operatorDefiner
                .isDebugCacheable());
        // getAllTags() must not be null, since size() is called on it. An empty map leaves opTags
        // unset rather than setting an empty map.
        if (operatorDefiner.getAllTags().size() > 0) {
            dtoOperatorProfile.setOpTags(operatorDefiner.getAllTags());
        }
        if (CollectionUtils.isNotEmpty(operatorDefiner.getInputPorts())) {
            dtoOperatorProfile.setInputPorts(operatorDefiner.getInputPorts());
        }
        if (CollectionUtils.isNotEmpty(operatorDefiner.getOutputPorts())) {
            dtoOperatorProfile.setOutputPorts(operatorDefiner.getOutputPorts());
        }
        // Guards both levels: a null group and a group with an empty list both leave parameters
        // unset. XML is produced only when at least one parameter exists.
        if (operatorDefiner.getParameters() != null
                && CollectionUtils.isNotEmpty(operatorDefiner.getParameters()
                        .getParameters())) {
            dtoOperatorProfile.setParameters(ParameterUtils
                    .toXmlString(operatorDefiner.getParameters()
                            .getParameters()));
        }
        // The DTO carries no clazz, help doc, main jar, dependencies or compox descriptors. A
        // caller that needs them must read them from the definer.
        return dtoOperatorProfile;
    }

    /**
     * Reverses buildGeeOperatorProfile. Fields that are null or blank in the entity stay at the
     * OperatorProfile defaults.
     */
    public static OperatorProfile createOperatorProfile(
            GeeOperatorProfile geeOperatorProfile, boolean assemblyImplementors)
            throws XmlAccessException {
        // Starts from a new OperatorProfile, so each guarded field skipped below keeps that
        // class's default. Alias and templatable exist on the entity but are not read back here.
        OperatorProfile operatorProfile = new OperatorProfile();
        operatorProfile.setClazz(geeOperatorProfile.getClazz());
        operatorProfile.setName(geeOperatorProfile.getName());
        operatorProfile.setType(geeOperatorProfile.getType());
        operatorProfile.setVersion(geeOperatorProfile.getVersion());
        operatorProfile.setBreaker(geeOperatorProfile.isBreaker());
        operatorProfile.setAtom(geeOperatorProfile.isAtom());
        operatorProfile.setStackMode(geeOperatorProfile.isStackMode());
        // The stored value is only written when non-empty, so split yields at least one real
        // lattice.
        if (geeOperatorProfile.getLattices() != null) {
            // Round trip example: ["x","y"] was stored as "x,y" and splits back to ["x","y"]. A
            // lattice value that itself contains a comma would come back as two entries, so
            // lattice names must not contain ','.
            operatorProfile.setLattices(geeOperatorProfile.getLattices().split(
                    ","));
        }
        operatorProfile.setReplica(geeOperatorProfile.getReplica());
        operatorProfile.setProvider(geeOperatorProfile.getProvider());
        operatorProfile.setSummary(geeOperatorProfile.getSummary());
        operatorProfile
                .setDebugCacheable(geeOperatorProfile.isDebugCacheable());
        operatorProfile.setHelpDoc(geeOperatorProfile.getHelpDoc());
        // Tags are stored as JSON object text. They are parsed into a raw Map and merged into the
        // existing tag map.
        if (geeOperatorProfile.getTags() != null) {
            // getAllTags() must return a non-null, modifiable map, since putAll writes into it.
            operatorProfile.getAllTags().putAll(
                    GsonUtils.fromJson(Map.class, geeOperatorProfile.getTags()));
        }
        // isNotBlank keeps an empty or whitespace-only column from reaching the XML parser.
        if (StringUtils.isNotBlank(geeOperatorProfile.getParameters())) {
            operatorProfile.setParameters(ParameterUtils
                    .fromXmlString2Group(geeOperatorProfile.getParameters()));
        }
        operatorProfile.setMainJar(geeOperatorProfile.getMainJar());
        // Only null is checked here, not blank. The text is read back with a String[] element
        // type, matching the GsonUtils.toJson form that buildGeeOperatorProfile writes.
        if (geeOperatorProfile.getDependencies() != null) {
            operatorProfile.setDependencies(GsonUtils.toList(String[].class,
                    geeOperatorProfile.getDependencies()));
        }
        if (StringUtils.isNotBlank(geeOperatorProfile.getCompoxDescriptors())) {
            operatorProfile.setCompoxDescriptors(CompoxUtils
                    .xmlString2List(geeOperatorProfile.getCompoxDescriptors()));
        }
        // Each port is turned back into a FlowPortProfile by buildFlowPortProfile, which parses
        // that port's tag JSON.
        if (geeOperatorProfile.getInputPorts() != null) {
            operatorProfile.setInputPorts(buildFlowPortProfile(geeOperatorProfile
                    .getInputPorts()));
        }
        if (geeOperatorProfile.getOutputPorts() != null) {
            operatorProfile.setOutputPorts(buildFlowPortProfile(geeOperatorProfile
                    .getOutputPorts()));
        }
        // Implementers are keyed by computing framework. If two share a framework, the one
        // iterated later replaces the earlier one. The implementer set must be non-null when this
        // flag is true.
        if (assemblyImplementors) {
            Set<GeeOperatorImplementer> operatorImplementers = geeOperatorProfile
                    .getOperatorImplementers();
            for (GeeOperatorImplementer operatorImplementer : operatorImplementers) {
                // createOperatorImplementer converts the implementer's ports unconditionally.
                // Every stored implementer must therefore have non-null input and output port
                // lists, or this loop fails partway through.
                operatorProfile.getOperatorImplementers().put(
                        operatorImplementer.getComputionFramework(),
                        createOperatorImplementer(operatorImplementer));
            }
        }
        return operatorProfile;
    }

    /**
     * Reverses buildGeeOperatorImplementer. Ports are converted unconditionally, so both port
     * lists must be non-null.
     */
    public static OperatorImplementer createOperatorImplementer(
            GeeOperatorImplementer geeOperatorImplementer)
            throws XmlAccessException {
        // Every field is copied onto a new OperatorImplementer. As in createOperatorProfile,
        // guarded fields that are skipped keep that class's defaults.
        OperatorImplementer operatorImplementer = new OperatorImplementer();
        operatorImplementer.setClazz(geeOperatorImplementer.getClazz());
        operatorImplementer.setName(geeOperatorImplementer.getName());
        operatorImplementer.setComputionFramework(geeOperatorImplementer
                .getComputionFramework());
        operatorImplementer.setProvider(geeOperatorImplementer.getProvider());
        if (geeOperatorImplementer.getLattices() != null) {
            // Same comma split as the profile's lattices, with the same rule that a lattice name
            // must not contain ','.
            operatorImplementer.setLattices(geeOperatorImplementer.getLattices().split(
                    ","));
        }
        operatorImplementer.setDependencyPolicy(geeOperatorImplementer
                .getDependencyPolicy());
        operatorImplementer.setSummary(geeOperatorImplementer.getSummary());
        operatorImplementer.setVersion(geeOperatorImplementer.getVersion());
        operatorImplementer.setHelpDoc(geeOperatorImplementer.getHelpDoc());
        // Only null is checked, so the tag text must be valid JSON object text when present.
        // buildGeeOperatorImplementer writes it that way.
        if (geeOperatorImplementer.getTags() != null) {
            operatorImplementer.getAllTags().putAll(
                    GsonUtils.fromJson(Map.class,
                            geeOperatorImplementer.getTags()));
        }
        operatorImplementer.setMainJar(geeOperatorImplementer.getMainJar());
        if (geeOperatorImplementer.getDependencies() != null) {
            operatorImplementer.setDependencies(GsonUtils.toList(
                    String[].class,
                    geeOperatorImplementer.getDependencies()));
        }
        if (StringUtils.isNotBlank(geeOperatorImplementer
                .getCompoxDescriptors())) {
            operatorImplementer.setCompoxDescriptors(CompoxUtils
                    .xmlString2List(geeOperatorImplementer
                            .getCompoxDescriptors()));
        }
        // Blank cfk parameter text leaves cfkParameters at its default. This matches
        // buildGeeOperatorImplementer, which stores null for an empty group.
        if (StringUtils.isNotBlank(geeOperatorImplementer
                .getCfkParameters())) {
            operatorImplementer.setCfkParameters(ParameterUtils
                    .fromXmlString2Group(geeOperatorImplementer.getCfkParameters()));
        }

        // No null check, unlike the profile path. buildFlowPortProfile iterates the list directly.
        operatorImplementer
                .setInputPorts(buildFlowPortProfile(geeOperatorImplementer
                        .getInputPorts()));
        operatorImplementer
                .setOutputPorts(buildFlowPortProfile(geeOperatorImplementer
                        .getOutputPorts()));
        return operatorImplementer;
    }

    /**
     * Fills an existing entity in place. Empty lattices, tags, compox descriptors, dependencies,
     * ports or parameters skip their setter. On a reused entity, those fields keep their earlier
     * values.
     */
    public static void buildGeeOperatorProfile(
            OperatorDefiner operatorDefiner, GeeOperatorProfile geeOperatorProfile)
            throws XmlAccessException {
        // clazz, type, provider and the other scalars are overwritten unconditionally, even with
        // null. Help doc is not written here, although createOperatorProfile reads it back.
        geeOperatorProfile.setClazz(operatorDefiner.getClazz());
        geeOperatorProfile.setType(operatorDefiner.getType());
        geeOperatorProfile.setProvider(operatorDefiner.getProvider());
        geeOperatorProfile.setBreaker(operatorDefiner.isBreaker());
        geeOperatorProfile.setTemplatable(operatorDefiner.isTemplatable());
        geeOperatorProfile.setAtom(operatorDefiner.isAtom());
        geeOperatorProfile.setStackMode(operatorDefiner.isStackMode());
        geeOperatorProfile.setReplica(operatorDefiner.getReplica());
        geeOperatorProfile.setVersion(operatorDefiner.getVersion());
        geeOperatorProfile.setName(operatorDefiner.getName());
        // The alias starts out equal to the name.
        geeOperatorProfile.setAlias(operatorDefiner.getName());
        // getLattices() must not be null, since its length is read. An empty array skips the
        // setter, so createOperatorProfile later sees null and leaves lattices unset.
        if (operatorDefiner.getLattices().length > 0) {
            geeOperatorProfile.setLattices(StringUtils.join(
                    operatorDefiner.getLattices(), ','));
        }
        geeOperatorProfile.setDebugCacheable(operatorDefiner
                .isDebugCacheable());
        geeOperatorProfile.setSummary(operatorDefiner.getSummary());
        if (operatorDefiner.getAllTags().size() > 0) {
            // Tags become JSON object text, which createOperatorProfile parses back into a Map.
            String tags = GsonUtils.toJson(operatorDefiner.getAllTags());
            geeOperatorProfile.setTags(tags);
        }

        if (CollectionUtils.isNotEmpty(operatorDefiner
                .getCompoxDescriptors())) {
            geeOperatorProfile.setCompoxDescriptors(CompoxUtils
                    .list2XmlString(operatorDefiner.getCompoxDescriptors()));
        }
        // Written even when null. On a reused entity this clears a previous jar, unlike the
        // guarded fields around it.
        geeOperatorProfile.setMainJar(operatorDefiner.getMainJar());
        if (CollectionUtils.isNotEmpty(operatorDefiner.getDependencies())) {
            geeOperatorProfile.setDependencies(GsonUtils
                    .toJson(operatorDefiner.getDependencies()));
        }
        // Each non-empty port list is rebuilt as a new list of GeeOperatorPort. An empty list
        // keeps whatever ports the entity already had.
        if (CollectionUtils.isNotEmpty(operatorDefiner.getInputPorts())) {
            geeOperatorProfile.setInputPorts(buildGeeOperatorPort(operatorDefiner
                    .getInputPorts()));
        }
        if (CollectionUtils.isNotEmpty(operatorDefiner.getOutputPorts())) {
            geeOperatorProfile.setOutputPorts(buildGeeOperatorPort(operatorDefiner
                    .getOutputPorts()));
        }
        // The same two-level guard as in createDtoOperatorProfile. ParameterUtils.toXmlString can
        // throw XmlAccessException, which this method passes on.
        if (operatorDefiner.getParameters() != null
                && CollectionUtils.isNotEmpty(operatorDefiner.getParameters()
                        .getParameters())) {
            geeOperatorProfile.setParameters(ParameterUtils
                    .toXmlString(operatorDefiner.getParameters()
                            .getParameters()));
        }
    }

    /**
     * Keeps port order. Tags are always serialized, so a port with no tags is stored as an empty
     * JSON object rather than null. A null list throws.
     */
    public static List<GeeOperatorPort> buildGeeOperatorPort(
            List<FlowPortProfile> portProfiles) {
        // LinkedList keeps insertion order, so port i of the input becomes port i of the result.
        List<GeeOperatorPort> result = new LinkedList<GeeOperatorPort>();
        for (FlowPortProfile portProfile : portProfiles) {
            GeeOperatorPort geeOperatorPort = new GeeOperatorPort();
            geeOperatorPort.setName(portProfile.getName());
            geeOperatorPort.setAlias(portProfile.getAlias());
            geeOperatorPort.setConnectionLimit(portProfile
                    .getConnectionLimit());
            geeOperatorPort.setExtendable(portProfile.isExtendable());
            geeOperatorPort.setFlowDataType(portProfile.getFlowDataType());
            geeOperatorPort.setOption(portProfile.isOption());
            geeOperatorPort.setType(portProfile.getType());
            geeOperatorPort.setLattice(portProfile.getLattice());
            // An empty tag map still gives JSON text here. That is why buildFlowPortProfile can
            // parse tags without a null check.
            geeOperatorPort.setTags(GsonUtils.toJson(portProfile.getAllTags()));
            result.add(geeOperatorPort);
        }
        return result;
    }

    /**
     * Inverse of buildGeeOperatorPort. Tags are parsed for every port, relying on
     * buildGeeOperatorPort always having written them.
     */
    public static List<FlowPortProfile> buildFlowPortProfile(
            List<GeeOperatorPort> geeOperatorPorts) {
        List<FlowPortProfile> result = new LinkedList<FlowPortProfile>();
        for (GeeOperatorPort operatorPort : geeOperatorPorts) {
            // The name goes in through the FlowPortProfile constructor. The remaining attributes
            // go through setters.
            FlowPortProfile flowPortProfile = new FlowPortProfile(operatorPort
                    .getName());
            flowPortProfile.setAlias(operatorPort.getAlias());
            flowPortProfile.setConnectionLimit(operatorPort
                    .getConnectionLimit());
            flowPortProfile.setExtendable(operatorPort.isExtendable());
            flowPortProfile.setFlowDataType(operatorPort.getFlowDataType());
            flowPortProfile.setOption(operatorPort.isOption());
            flowPortProfile.setType(operatorPort.getType());
            flowPortProfile.setLattice(operatorPort.getLattice());
            // Tags are merged into the new profile's own tag map rather than replacing it.
            flowPortProfile.getAllTags().putAll(
                    GsonUtils.fromJson(Map.class, operatorPort.getTags()));
            result.add(flowPortProfile);
        }
        return result;
    }

    /**
     * Same create/build split as createGeeOperatorProfile. A new entity means the fields skipped
     * by the build step stay at the GeeOperatorImplementer defaults.
     */
    public static GeeOperatorImplementer createGeeOperatorImplementer(
            OperatorImplementer operatorImplementer) throws XmlAccessException {
        GeeOperatorImplementer geeOperatorImplementer = new GeeOperatorImplementer();
        buildGeeOperatorImplementer(operatorImplementer,
                geeOperatorImplementer);
        return geeOperatorImplementer;
    }

    /**
     * Unlike buildGeeOperatorProfile, empty cfk parameters and compox descriptors are explicitly
     * set to null. An update therefore clears them. Empty tags, lattices and dependencies still
     * keep the entity's prior value. Ports are always rebuilt, so both port lists must be
     * non-null.
     */
    public static void buildGeeOperatorImplementer(
            OperatorImplementer operatorImplementer,
            GeeOperatorImplementer geeOperatorImplementer)
            throws XmlAccessException {
        geeOperatorImplementer.setClazz(operatorImplementer.getClazz());
        geeOperatorImplementer.setVersion(operatorImplementer.getVersion());
        // An empty tag map skips the setter, so on a reused entity the earlier tag JSON remains.
        if (operatorImplementer.getAllTags().size() > 0) {
            String tags = GsonUtils.toJson(operatorImplementer.getAllTags());
            geeOperatorImplementer.setTags(tags);
        }
        geeOperatorImplementer.setComputionFramework(operatorImplementer
                .getComputionFramework());
        geeOperatorImplementer.setProvider(operatorImplementer.getProvider());
        // getLattices() must not be null. An empty array keeps the entity's earlier lattice
        // string.
        if (operatorImplementer.getLattices().length > 0) {
            geeOperatorImplementer.setLattices(StringUtils.join(
                    operatorImplementer.getLattices(), ','));
        }
        geeOperatorImplementer.setSummary(operatorImplementer.getSummary());
        geeOperatorImplementer.setHelpDoc(operatorImplementer.getHelpDoc());

        // Both a null group and an empty parameter list take the else branch. Either one clears
        // the stored XML.
        if (operatorImplementer.getCfkParameters() != null
                && CollectionUtils.isNotEmpty(operatorImplementer.getCfkParameters()
                        .getParameters())) {
            geeOperatorImplementer.setCfkParameters(ParameterUtils
                    .toXmlString(operatorImplementer.getCfkParameters()
                            .getParameters()));
        }
        else {
            geeOperatorImplementer.setCfkParameters(null);
        }

        if (CollectionUtils.isNotEmpty(operatorImplementer
                .getCompoxDescriptors())) {
            geeOperatorImplementer.setCompoxDescriptors(CompoxUtils
                    .list2XmlString(operatorImplementer.getCompoxDescriptors()));
        }
        else {
            geeOperatorImplementer.setCompoxDescriptors(null);
        }
        geeOperatorImplementer.setMainJar(operatorImplementer.getMainJar());
        if (CollectionUtils.isNotEmpty(operatorImplementer.getDependencies())) {
            geeOperatorImplementer.setDependencies(GsonUtils
                    .toJson(operatorImplementer.getDependencies()));
        }
        geeOperatorImplementer.setDependencyPolicy(operatorImplementer
                .getDependencyPolicy());
        // buildGeeOperatorPort throws on a null list, so both implementer port lists must be set
        // before this call.
        geeOperatorImplementer
                .setInputPorts(buildGeeOperatorPort(operatorImplementer
                        .getInputPorts()));
        geeOperatorImplementer
                .setOutputPorts(buildGeeOperatorPort(operatorImplementer
                        .getOutputPorts()));
        geeOperatorImplementer.setMainJar(operatorImplementer.getMainJar());
        geeOperatorImplementer.setName(operatorImplementer.getName());
    }

    /**
     * Starts at 1, so the result is at least 1. This holds even for an empty list or names without
     * a trailing number (index -1). Example: "in1", "in3", "out" -> 3.
     */
    public static int getMaxPortIndex(List<FlowPortMetadata> portMetadatas) {
        // The result is a lower bound of 1, not an index found in the list. Callers get 1 even
        // when no port carries a number.
        int maxInx = 1;
        for (FlowPortMetadata flowPortMetadata : portMetadatas) {
            // Example: "in0" gives 0 and "out" gives -1, and neither exceeds the starting 1.
            // "in12" gives 12 and raises the maximum.
            int inx = getPortIndex(flowPortMetadata.getName());
            if (inx > maxInx) {
                maxInx = inx;
            }
        }
        return maxInx;
    }

    /*
     * 获得portName中端口号(和名称以及规则有关系)
     */
    protected static int getPortIndex(String portName) {
        // Scans backwards to find the trailing run of digits. "port12" -> 12. "port" -> -1. An
        // all-digit name such as "42" falls through to the last line and gives 42. An empty name
        // or a digit run too large for an int throws NumberFormatException.
        for (int i = portName.length() - 1; i > -1; i--) {
            // A name that ends in a digit keeps the loop going. The first non-digit found from the
            // right ends the scan.
            char ch = portName.charAt(i);
            if (!Character.isDigit(ch)) {
                if (i == portName.length() - 1) { // 端口号不存在
                    return -1;
                }
                else {
                    // Only the digits after the non-digit are parsed. "in007" parses "007" to 7,
                    // and "port-5" gives 5 because the '-' is treated as the stop character, not
                    // as a sign.
                    return Integer.valueOf(portName.substring(i + 1));
                }
            }
        }
        // Reached only when every character is a digit or the name is empty. An empty name makes
        // Integer.valueOf throw.
        return Integer.valueOf(portName);
    }

    /**
     * An extendable port with flow data type "/".
     */
    public static FlowPortMetadata buildExtendedPort(String portName) {
        // Only the name, the flow data type and the extendable flag are set. Every other attribute
        // keeps the FlowPortMetadata default.
        FlowPortMetadata flowPortMetadata = new FlowPortMetadata(portName);
        flowPortMetadata.setFlowDataType("/");
        flowPortMetadata.setExtendable(true);
        return flowPortMetadata;
    }

}
