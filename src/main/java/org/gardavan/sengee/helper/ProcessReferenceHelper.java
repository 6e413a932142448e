/*
 * Manipulates flow-node metadata trees so that operators referencing other processes can be
 * inlined, tracked and created. Reference operators, those whose name is "ProcessReference" or
 * "ReferenceExecution", are found by a recursive search. Their general tab holds the referenced
 * process id, memento id and variables. The two replace methods parse the referenced graph, give
 * its root the reference operator's id and every nested child a fresh id, rewrite connections to
 * match, then copy the content onto the reference operator without result-port connections.
 * extractProcessRelations records which processes a graph references. buildReferenceOperator and
 * buildReferenceExecutionOperator fill XML templates from a memento and derive ports from the
 * memento's parent connections.
 */
package org.gardavan.sengee.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.ProcessGraphRelation;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.xml.XmlAccessException;

public abstract class ProcessReferenceHelper {
    /**
     * The node id that connections use for the enclosing node; addPorts compares connection
     * endpoints against it.
     */
    public static final String PARENT_ID = "parent";
    public static final String CLASSIFICATION_FIELD_NAME = "classification";
    public static final String EMPTY_STRING = "";

    /**
     * Reads the value from the operator's general tab. The cast assumes the parameter is a plain
     * Parameter.
     */
    public static String getReferencedProcessId(
            FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        GroupParameter generalTab = getGeneralTab(operatorMetadata.getParameters());
        Parameter parameter = (Parameter) generalTab
                .checkAndGetParameter("referencedProcessId");
        return parameter.getValue();
    }

    public static String getProcessMementoId(
            FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        GroupParameter generalTab = getGeneralTab(operatorMetadata.getParameters());
        Parameter parameter = (Parameter) generalTab
                .checkAndGetParameter("processMementoId");
        return parameter.getValue();
    }

    /**
     * Reads the "variables" group in the general tab and lets VariableHelper turn its parameters
     * into a name-to-value map.
     */
    public static Map<String, Object> getVariableFromParameters(
            FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");

        GroupParameter generalTab = getGeneralTab(operatorMetadata.getParameters());
        GroupParameter groupParameters = (GroupParameter) generalTab
                .checkAndGetParameter("variables");
        return VariableHelper.getVariables(groupParameters.getParameters());
    }

    /**
     * Depth-first search that never tests the root itself. A matching child is collected and not
     * searched further, so matching operators nested inside it are not returned. Non-matching
     * children with children of their own are searched recursively. Results follow child order,
     * and an empty operatorNames is rejected by Validate.notEmpty.
     */
    public static List<FlowNodeMetadata> findProcessReferenceOperators(
            FlowNodeMetadata operatorMetadata, List<String> operatorNames) {
        Validate.notEmpty(operatorNames);
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        List<FlowNodeMetadata> referenceOperators = new LinkedList<>();
        for (FlowNodeMetadata childMetadata : operatorMetadata.getChildren()) {
            if (operatorNames.contains(childMetadata.getName())) {
                referenceOperators.add(childMetadata);
            } else {
                if (childMetadata.getChildren().size() != 0) {
                    referenceOperators.addAll(findProcessReferenceOperators(
                            childMetadata, operatorNames));
                }
            }
        }
        return referenceOperators;
    }

    /**
     * The values set on the reference operator are merged with the referenced graph's declared
     * variables. Placeholders are substituted in the raw XML before parsing, and parameter values
     * are replaced on the parsed tree afterwards, so both textual and parameter-level references
     * receive the merged values.
     */
    public static void replaceReference2Process(
            FlowNodeMetadata referenceOperator, String processGraph,
            Set<GeeGraphVariable> graphVariables, boolean autoMergeVariable)
            throws XmlAccessException {
        Validate.notNull(referenceOperator, "referenceOperator is null!");
        Validate.notEmpty(processGraph, "processGraph is empty!");
        Validate.notNull(graphVariables, "graphVariables is null!");

        Map<String, Object> variableValueMap = getVariableFromParameters(
                referenceOperator);
        Set<GeeVariable> variables = VariableHelper.buildJobVariables(
                graphVariables, variableValueMap, autoMergeVariable);

        String replacedProcessGraph = ProcessGraphHelper
                .replacePlaceholders(processGraph, variables);
        FlowNodeMetadata processOperator = FlowMetadataUtils
                .loadFlowNodeMetadataFromString(replacedProcessGraph);
        ProcessGraphHelper.replaceParameters(processOperator, variables);

        // The root takes the reference operator's id, so connections in the enclosing graph that
        // point at the reference operator still resolve. The nested children get fresh ids, so
        // referencing the same process twice does not produce duplicate ids.
        FlowMetadataUtils.replaceMetadataId(processOperator,
                referenceOperator.getId());
        replaceReferenceOperatorIds(processOperator);
        // Renames the reference operator to the loaded process's name. Its own id and node stay in
        // place while its contents are swapped below.
        FlowMetadataUtils.replaceMetadataName(referenceOperator,
                processOperator.getName());

        referenceOperator.setParameters(processOperator.getParameters());
        referenceOperator.setChildren(processOperator.getChildren());
        referenceOperator.setConnections(
                removeResultConnections(processOperator.getConnections()));
    }

    /**
     * Same inlining as replaceReference2Process, but the graph is taken as already executable. No
     * variables are merged and no placeholders or parameters are replaced.
     */
    public static void replaceReferenceExecution2Process(
            FlowNodeMetadata referenceOperator, String referenceExecutionGraph)
            throws XmlAccessException {
        Validate.notNull(referenceOperator, "referenceOperator is null!");
        Validate.notEmpty(referenceExecutionGraph,
                "referenceExecutionGraph is empty!");

        FlowNodeMetadata processOperator = FlowMetadataUtils
                .loadFlowNodeMetadataFromString(referenceExecutionGraph);

        FlowMetadataUtils.replaceMetadataId(processOperator,
                referenceOperator.getId());
        replaceReferenceOperatorIds(processOperator);
        FlowMetadataUtils.replaceMetadataName(referenceOperator,
                processOperator.getName());

        referenceOperator.setParameters(processOperator.getParameters());
        referenceOperator.setChildren(processOperator.getChildren());
        referenceOperator.setConnections(
                removeResultConnections(processOperator.getConnections()));
    }

    // drops connections that lead to "result" ports
    protected static List<ConnectionMetadata> removeResultConnections(
            List<ConnectionMetadata> connectionMetadatas) {
        // Builds a new list and leaves the input unchanged. The match is a prefix test, so
        // "result", "result_1" and "results" are all dropped, while "output" is kept.
        List<ConnectionMetadata> metadataList = new LinkedList<>();
        for (ConnectionMetadata connectionMetadata : connectionMetadatas) {
            if (!connectionMetadata.getToPort().startsWith("result")) {
                metadataList.add(connectionMetadata);
            }
        }
        return metadataList;
    }

    /**
     * Recursion renames each level's direct children and fixes that level's connections before
     * descending, so every descendant gets a new id. Nodes with null or empty children end the
     * recursion.
     */
    public static void replaceReferenceOperatorIds(
            FlowNodeMetadata operatorMetadata) {
        List<FlowNodeMetadata> childOperators = operatorMetadata.getChildren();
        if (CollectionUtils.isNotEmpty(childOperators)) {
            replaceChildOperatorsId(operatorMetadata, childOperators);
            for (FlowNodeMetadata childOperator : childOperators) {
                replaceReferenceOperatorIds(childOperator);
            }
        }
    }

    public static void replaceChildOperatorsId(
            FlowNodeMetadata operatorMetadata,
            List<FlowNodeMetadata> childOperators) {
        // Maps each child's old id to its new compressed UUID. If two children share an old id,
        // the later mapping wins.
        Map<String, String> replacedIdMap = new HashMap<>();
        for (FlowNodeMetadata childOperator : childOperators) {
            String oldId = childOperator.getId();
            FlowMetadataUtils.replaceMetadataId(childOperator,
                    UUIDUtils.compressedUUID());
            replacedIdMap.put(oldId, childOperator.getId());
        }
        // Connections are stored on the container and name its children by id, so they must be
        // rewritten with this level's map. Endpoints not in the map, such as "parent", are kept
        // unchanged.
        updateConnectionMetadatas(operatorMetadata.getId(),
                operatorMetadata.getConnections(), replacedIdMap);
    }

    protected static void updateConnectionMetadatas(String containerOperatorId,
            List<ConnectionMetadata> connectionMetadatas,
            Map<String, String> replacedIdMap) {
        // Each endpoint is rebuilt as "<nodeId>.<port>". For example, with map a1→x9, "a1.out"
        // becomes "x9.out" and "parent.in" stays "parent.in".
        for (ConnectionMetadata connectionMetadata : connectionMetadatas) {
            String oldFromId = connectionMetadata.getFromNode();
            String oldToId = connectionMetadata.getToNode();
            String nid = replacedIdMap.get(oldFromId);
            if (nid == null) {
                nid = oldFromId;
            }

            String from = String.format("%s.%s", nid,
                    connectionMetadata.getFromPort());
            connectionMetadata.setFrom(from);

            nid = replacedIdMap.get(oldToId);
            if (nid == null) {
                nid = oldToId;
            }
            String to = String.format("%s.%s", nid,
                    connectionMetadata.getToPort());
            connectionMetadata.setTo(to);
        }
    }

    /**
     * A null graph yields an empty set, and an XML parse failure is wrapped in
     * SengeeRuntimeException. Relations from both reference operator types are merged into one
     * set.
     */
    public static Set<ProcessGraphRelation> extractProcessRelations(
            String processId, String mementoId, String processGraph) {
        if (processGraph == null) {
            return new HashSet<ProcessGraphRelation>();
        }
        FlowNodeMetadata operatorMetadata = null;
        try {
            operatorMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(processGraph);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException("Load process graph failed!", e);
        }

        Set<ProcessGraphRelation> relations = extractRelations(processId,
                mementoId, operatorMetadata, "ProcessReference");
        relations.addAll(extractRelations(processId, mementoId,
                operatorMetadata, "ReferenceExecution"));
        return relations;
    }

    private static Set<ProcessGraphRelation> extractRelations(String processId,
            String mementoId, FlowNodeMetadata operatorMetadata,
            String referenceType) {
        // The relation index i restarts at 0 for each reference type, counting operators in the
        // order the search returns them.
        List<String> operatorNames = Arrays.asList(referenceType);
        List<FlowNodeMetadata> referenceOperators = findProcessReferenceOperators(
                operatorMetadata, operatorNames);
        if (CollectionUtils.isEmpty(referenceOperators)) {
            return new HashSet<ProcessGraphRelation>();
        }

        Set<ProcessGraphRelation> relations = new HashSet<>(
                referenceOperators.size());

        int i = 0;
        for (FlowNodeMetadata referenceOperator : referenceOperators) {
            String refProcessId = ProcessReferenceHelper
                    .getReferencedProcessId(referenceOperator);
            // Only a reference to this graph's own processId is rejected here. The comparison sees
            // just the referenced id, not what that process references in turn.
            if (processId.equals(refProcessId)) {
                throw new SengeeRuntimeException(
                        String.format("%s has self reference!", refProcessId));
            }
            String refMementoId = getProcessMementoId(referenceOperator);
            relations.add(new ProcessGraphRelation(i++, processId, mementoId,
                    referenceType, refProcessId, refMementoId));
        }
        return relations;
    }

    /**
     * Produces operator XML from the ProcessReference template filled from the memento.
     * buildReferenceExecutionOperator does the same from its own template.
     */
    public static String buildReferenceOperator(GeeProcessGraphMemento memento) {
        return toOperatorString(memento, "classpath:processReference.xml");
    }

    public static String buildReferenceExecutionOperator(
            GeeProcessGraphMemento memento) {
        return toOperatorString(memento,
                "classpath:ReferenceExecution.xml");
    }

    /**
     * Loads the template, gives it a fresh id, sets the alias to the graph name, fills parameters
     * and ports, then serializes. An XmlAccessException from loading or serializing returns null,
     * so callers must handle null. A parse failure inside addPorts instead surfaces as
     * SengeeRuntimeException.
     */
    protected static String toOperatorString(GeeProcessGraphMemento memento,
            String flowNodeFile) {
        try {
            FlowNodeMetadata referenceOperator = FlowMetadataUtils
                    .loadFlowNodeMetadataFromFile(flowNodeFile);
            FlowMetadataUtils.replaceMetadataId(referenceOperator,
                    UUIDUtils.compressedUUID());
            referenceOperator.setAlias(memento.getProcessGraph().getName());
            fillParameters(referenceOperator.getParameters(), memento);
            addPorts(referenceOperator, memento);
            return FlowMetadataUtils.flowNodeMetadata2String(referenceOperator);
        } catch (XmlAccessException e) {
            return null;
        }
    }

    protected static GroupParameter getGeneralTab(
            GroupParameter parameters) {
        return OpParameterHelper.getGeneralTab(parameters);
    }

    /**
     * Matches general-tab parameters by name and writes the matching memento value into each. The
     * variables group gets the memento's variables appended to whatever the template already
     * holds. Parameters with any other name are left untouched.
     */
    protected static void fillParameters(GroupParameter groupParameter,
            GeeProcessGraphMemento memento) {
        groupParameter = getGeneralTab(groupParameter);
        for (Parameterization parameterization : groupParameter
                .getParameters()) {
            if (parameterization.getName()
                    .equals("referencedProcessId")) {
                Parameter parameter = (Parameter) parameterization;
                parameter.setValue(memento.getProcessGraph().getId());
            } else if (parameterization.getName()
                    .equals("processMementoId")) {
                Parameter parameter = (Parameter) parameterization;
                parameter.setValue(memento.getId());
            } else if (parameterization.getName()
                    .equals("referencedProcess")) {
                Parameter parameter = (Parameter) parameterization;
                parameter.setValue(memento.getProcessGraph().getAlias());
            } else if (parameterization.getName()
                    .equals("mementoVersion")) {
                Parameter parameter = (Parameter) parameterization;
                parameter.setValue(memento.getVersion());
            } else if (parameterization.getName()
                    .equals("variables")) {
                GroupParameter variables = (GroupParameter) parameterization;
                variables.getParameters()
                        .addAll(VariableHelper.toParameters(memento.getVariables()));
            }
        }
    }

    // connections from or to the parent node become the operator's ports
    protected static void addPorts(FlowNodeMetadata referenceOperator,
            GeeProcessGraphMemento memento) {
        // The memento's graph is parsed to read its top-level connections. Input ports are looked
        // up by the connection's from-port, and output ports by its to-port. Output ports whose
        // name starts with "result" are skipped, the same prefix that removeResultConnections
        // drops.
        try {
            String graphXml = memento.getGraphXml();
            FlowNodeMetadata mementoMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(graphXml);
            List<ConnectionMetadata> connections = mementoMetadata
                    .getConnections();
            for (ConnectionMetadata connection : connections) {
                if (connection.getFromNode()
                        .equals(ProcessReferenceHelper.PARENT_ID)) {
                    String fromPort = connection.getFromPort();
                    referenceOperator.getInputPorts()
                            .add(mementoMetadata.getInputPort(fromPort));
                } else if (connection.getToNode()
                        .equals(ProcessReferenceHelper.PARENT_ID)) {
                    String toPort = connection.getToPort();
                    if (!toPort.startsWith("result")) {
                        referenceOperator.getOutputPorts().add(
                                mementoMetadata.getOutputPort(toPort));
                    }
                }
            }
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
    }
}
