/*
 * Static helpers for process graphs, held either as XML strings or as FlowNodeMetadata trees. Most
 * String-taking methods parse the XML with FlowMetadataUtils, pass the tree to an overload that
 * walks it recursively, then serialize it back, wrapping XmlAccessException in
 * SengeeRuntimeException. The walks ask an OperatorWicket to map operator names to implementation
 * classes per computation framework and back, to read operator tags such as envDeps, and to gather
 * jar dependencies. Other helpers substitute ${...} placeholders and PARAMETER variables, strip
 * GraphComment nodes, find port column-set metadata by operator id, cut sub-graphs and move a port
 * reference to its upstream source.
 */
package org.gardavan.sengee.helper;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.util.DependencyUtils;
import org.gardavan.sengee.cf.ExecutionGraphUtils;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.dto.DtoSupportInfo;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.gardavan.sengee.variable.GeerVariable;
import org.gardavan.sengee.variable.VariableType;
import org.gardavan.util.cntr.DependencyPolicy;
import org.gardavan.util.encrypt.AesSecurity;
import org.gardavan.util.xml.XmlAccessException;

public abstract class ProcessGraphHelper {
    /**
     * Shared AES helper built once when the class loads; if construction throws
     * GeneralSecurityException the trace is printed and the field stays null.
     */
    protected static AesSecurity aesSecurity;

    static {
        try {
            aesSecurity = new AesSecurity();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves ${key} markers in the graph text from the map, e.g. "${table}" with table=orders
     * becomes "orders".
     */
    public static String replacePlaceholders(String processGraph,
    Map<String, Object> placeholderMap) {
        return PropertyPlaceholder.resolvePlaceholders(processGraph,
        placeholderMap, "${", "}", true);
    }

    public static String replacePlaceholders(String processGraph,
    Set<? extends GeeVariable> variables) {
        // Keeps only PLACEHOLDER-type variables, so PARAMETER variables never feed text
        // substitution.
        variables = VariableHelper.getVariables(variables,
        new VariableType[] { VariableType.PLACEHOLDER });
        Map<String, Object> placeholderMap = VariableHelper
        .toValueMap(variables, new HashMap<String, Object>());
        return PropertyPlaceholder.resolvePlaceholders(processGraph,
        placeholderMap, "${", "}", true);
    }

    /**
     * Applies each PARAMETER-type variable to the tree; every such variable name must have the
     * form "nodeId.parameter" or replaceParameter throws IllegalArgumentException.
     */
    public static void replaceParameters(FlowNodeMetadata flowNodeMetadata,
            Set<? extends GeeVariable> variables) {
        for (GeeVariable variable : variables) {
            if (variable.getVariableType() != VariableType.PARAMETER) {
                continue;
            }

            try {
                // The expression is parameterization XML and only its first entry is applied; an
                // empty list makes get(0) throw IndexOutOfBoundsException.
                List<Parameterization> parameterizations = ParameterUtils
                        .fromXmlString(variable.getExpression());
                // The boolean result is ignored, so a variable whose node id is not in the tree
                // changes nothing and raises no error.
                replaceParameter(flowNodeMetadata, variable.getName(),
                        parameterizations.get(0));
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(e);
            }
        }
    }

    /**
     * Splits the name at its first dot: "join1.threshold" gives node "join1" and parameter
     * "threshold", while "a.b.c" gives node "a" and parameter "b.c". Returns null when the node is
     * not found.
     */
    public static Parameterization findParameter(
            FlowNodeMetadata rootMetadata, String parameterName) {
        int index = parameterName.indexOf(".");
        if (index == -1) {
            throw new IllegalArgumentException("Invalid parameterName");
        }

        String nodeId = parameterName.substring(0, index);
        String parameter = parameterName.substring(index + 1);

        FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                .findFlowNodeMetadata(rootMetadata, nodeId);
        if (flowNodeMetadata == null) {
            return null;
        }
        return ParameterUtils.findParameter(
                flowNodeMetadata.getParameters(), parameter);
    }

    /**
     * Uses the same first-dot split as findParameter; returns false when no node has that id,
     * otherwise whatever ParameterUtils reports for the replacement.
     */
    public static boolean replaceParameter(FlowNodeMetadata rootMetadata,
            String parameterName, Parameterization param) {
        int index = parameterName.indexOf(".");
        if (index == -1) {
            throw new IllegalArgumentException("Invalid parameterName");
        }

        String nodeId = parameterName.substring(0, index);
        String parameter = parameterName.substring(index + 1);

        FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                .findFlowNodeMetadata(rootMetadata, nodeId);
        if (flowNodeMetadata == null) {
            return false;
        }
        return ParameterUtils.replaceParameter(
                flowNodeMetadata.getParameters(), parameter, param);
    }

    public static List<String> extractPlaceholders(String processGraph) {
        Validate.notEmpty("processGraph", "processGraph is empty!");
        return PropertyPlaceholder.getPlaceholders(processGraph);
    }

    /**
     * Removes every child named "GraphComment" at any depth; the iterator's remove is used so the
     * child list can shrink while it is being walked.
     */
    public static void stripOffComment(FlowNodeMetadata flowNodeMetadata) {
        Iterator<FlowNodeMetadata> it = flowNodeMetadata.getChildren()
                .iterator();
        while (it.hasNext()) {
            FlowNodeMetadata chdNodeMeta = it.next();
            if (chdNodeMeta.getName()
                    .equals("GraphComment")) {
                // A removed comment node's own children are not visited, they leave with it.
                it.remove();
            } else {
                if (chdNodeMeta.getChildren().size() > 0) {
                    stripOffComment(chdNodeMeta);
                }
            }
        }
    }

    /**
     * Depth-first search for the operator with the given id, checking the start node first and
     * each child before its subtree; returns the first match's port metadata, or null when no id
     * matches. Every child is cast to OperatorDescriptor, so any other FlowNode child throws
     * ClassCastException.
     */
    public static ColumnSetMetadata extractColumnSetMetadata(
            OperatorDescriptor operatorDescriptor, String operatorId,
            String portName) {
        if (operatorDescriptor.getId().equals(operatorId)) {
            return operatorDescriptor.getPortColumnSetMetadata(portName);
        }

        for (FlowNode flowNode : operatorDescriptor.getChildren()) {
            OperatorDescriptor childOperator = (OperatorDescriptor) flowNode;
            if (childOperator.getId().equals(operatorId)) {
                return childOperator.getPortColumnSetMetadata(portName);
            }

            if (childOperator.getChildren().size() > 0) {
                ColumnSetMetadata columnSetMetadata = extractColumnSetMetadata(
                        childOperator, operatorId, portName);
                if (columnSetMetadata != null) {
                    return columnSetMetadata;
                }
            }
        }

        return null;
    }

    /**
     * Same search order as extractColumnSetMetadata, but a matching child returns its declared
     * port metadata. A match on the start node itself returns getPortColumnSetMetadata with no
     * compile step.
     */
    public static ColumnSetMetadata extractDeclaredColumnSetMetadata(
            OperatorDescriptor operatorDescriptor, String operatorId,
            String portName) {
        if (operatorDescriptor.getId().equals(operatorId)) {
            return operatorDescriptor.getPortColumnSetMetadata(portName);
        }

        for (FlowNode flowNode : operatorDescriptor.getChildren()) {
            OperatorDescriptor childOperator = (OperatorDescriptor) flowNode;
            if (childOperator.getId().equals(operatorId)) {
                // A composite operator compiles its column-set metadata before its declared
                // metadata is read.
                if (childOperator.getChildren().size() > 0) {
                    childOperator.compileColumnSetMetadata();
                }
                return childOperator.getPortDeclaredColumnSetMetadata(portName);
            }

            if (childOperator.getChildren().size() > 0) {
                ColumnSetMetadata columnSetMetadata = extractDeclaredColumnSetMetadata(
                        childOperator, operatorId, portName);
                if (columnSetMetadata != null) {
                    return columnSetMetadata;
                }
            }
        }

        return null;
    }

    /**
     * Parses the XML, rewrites operator names to class names for the framework, and serializes the
     * result; an XML failure is rethrown without its cause.
     */
    public static String replaceOperatorName2Clazz(String graph,
            String computionFramework, OperatorWicket operatorWicket) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(graph);
            replaceOperatorName2Clazz(flowNodeMetadata, computionFramework,
                    operatorWicket);
            return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(
                    "Replace operator name 2 clazz failed!");
        }
    }

    /**
     * A node's "computionFramework" tag overrides the inherited default; the tag value is cast to
     * String, so a non-String tag throws ClassCastException.
     */
    protected static String getComputionFramework(
            FlowNodeMetadata flowNodeMetadata, String defaultComputionFramework) {
        String computionFramework = (String) flowNodeMetadata.getTag("computionFramework");
        if (computionFramework == null) {
            return defaultComputionFramework;
        } else {
            return computionFramework;
        }
    }

    /**
     * Recursively swaps each node's operator name for its implementation class. A null node
     * returns at once, and a node named "debugCacheOperator" keeps its name along with its whole
     * subtree.
     */
    public static void replaceOperatorName2Clazz(
            FlowNodeMetadata flowNodeMetadata, String computionFramework,
            OperatorWicket operatorWicket) {
        if (flowNodeMetadata == null) {
            return;
        }

        if (flowNodeMetadata.getName().equals("debugCacheOperator")) {
            return;
        }

        // The framework resolved here is what the children inherit: with default "spark" and a
        // child tagged "flink", that child and its untagged descendants are looked up under
        // "flink".
        computionFramework = getComputionFramework(flowNodeMetadata,
                computionFramework);
        String clazz = operatorWicket.getClazz(flowNodeMetadata.getName(),
                computionFramework);
        // No class for the name aborts with an exception; nodes renamed earlier in the walk keep
        // their new names, so the tree is left partly rewritten.
        if (clazz == null) {
            throw new SengeeRuntimeException(
                    String.format(
                            "The operator '%s' has no implement class in compution frameword '%s'!",
                            flowNodeMetadata.getName(), computionFramework));
        } else {
            FlowMetadataUtils.replaceMetadataName(flowNodeMetadata, clazz);
            for (FlowNodeMetadata childMetadata : flowNodeMetadata
                    .getChildren()) {
                replaceOperatorName2Clazz(childMetadata, computionFramework,
                        operatorWicket);
            }
        }
    }

    /**
     * String form of replaceOperatorClazz2Clazz; an XML failure is rethrown without its cause.
     */
    public static String replaceOperatorClazz2Clazz(String graph,
    String computionFramework, OperatorWicket operatorWicket) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
            .loadFlowNodeMetadataFromString(graph);
            replaceOperatorClazz2Clazz(flowNodeMetadata, computionFramework,
            operatorWicket);
            return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(
            "Replace operator name 2 clazz failed!");
        }
    }

    /**
     * String form of replaceOperatorClazz2Name; the XML failure is kept as the cause.
     */
    public static String replaceOperatorClazz2Name(String graph, OperatorWicket operatorWicket) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(graph);
            replaceOperatorClazz2Name(flowNodeMetadata, operatorWicket);
            return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(
                    "Replace operator name 2 clazz failed!", e);
        }
    }

    /**
     * Maps class names back to operator names first, then hands the renamed tree to
     * ExecutionGraphUtils.trans2ProcessGraph and serializes what it returns.
     */
    public static String tranTaskGraph(String graph, OperatorWicket operatorWicket) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(graph);
            replaceOperatorClazz2Name(flowNodeMetadata, operatorWicket);
            flowNodeMetadata = ExecutionGraphUtils.trans2ProcessGraph(flowNodeMetadata);
            return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(
                    "Process task graph failed!", e);
        }
    }

    /**
     * Only the ExecutionGraphUtils transformation, with no renaming of nodes.
     */
    public static String trans2ProcessGraph(String graph) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(graph);
            flowNodeMetadata = ExecutionGraphUtils.trans2ProcessGraph(flowNodeMetadata);
            return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(
                    "Trans task graph failed!", e);
        }
    }

    /**
     * Maps each node's current class name to the class for the given framework. Unlike
     * replaceOperatorName2Clazz, the framework is never read from node tags, and a null node is
     * not checked for.
     */
    public static void replaceOperatorClazz2Clazz(
            FlowNodeMetadata flowNodeMetadata,
    String computionFramework, OperatorWicket operatorWicket) {
        if (flowNodeMetadata.getName().equals("debugCacheOperator")) {
            return;
        }

        String clazz = operatorWicket.getClazzByClazz(flowNodeMetadata.getName(),
                computionFramework);
        if (clazz == null) {
            throw new SengeeRuntimeException(
                    String.format(
                            "The operator '%s' has no implement class in compution frameword '%s'!",
                    flowNodeMetadata.getName(), computionFramework));
        } else {
            FlowMetadataUtils.replaceMetadataName(flowNodeMetadata, clazz);
            for (FlowNodeMetadata childMetadata : flowNodeMetadata
            .getChildren()) {
                replaceOperatorClazz2Clazz(childMetadata, computionFramework,
                operatorWicket);
            }
        }
    }

    /**
     * Maps class names back to operator names. The lookup happens before the debugCacheOperator
     * check, so an unknown class throws even for a debug node.
     */
    public static void replaceOperatorClazz2Name(
            FlowNodeMetadata flowNodeMetadata, OperatorWicket operatorWicket) {
        String name = operatorWicket.getNameByClazz(flowNodeMetadata.getName());
        if (name == null) {
            throw new SengeeRuntimeException(
                String.format("The operator clazz '%s' has no operator!",
                    flowNodeMetadata.getName()));
        }

        // The check uses the mapped name: a node whose class maps to "debugCacheOperator" keeps
        // its class name, and its subtree is not visited.
        if (name.equals("debugCacheOperator")) {
            return;
        }
        FlowMetadataUtils.replaceMetadataName(flowNodeMetadata, name);
        for (FlowNodeMetadata childMetadata : flowNodeMetadata.getChildren()) {
            replaceOperatorClazz2Name(childMetadata, operatorWicket);
        }
    }

    /**
     * Collects the distinct "envDeps" tag values of every descendant of the given node; the node
     * itself is not looked up.
     */
    public static Set<String> getOperatorEnvDeps(
            FlowNodeMetadata flowNodeMetadata, OperatorWicket operatorWicket, String computionFramework) {
        Set<String> envDeps = new HashSet<String>();
        getOperatorEnvDeps(flowNodeMetadata, operatorWicket, envDeps, computionFramework);
        return envDeps;
    }

    /**
     * Fills the shared set in place; each child's name is mapped to a class for the framework and
     * that class's envDeps tag is read, with null tags skipped.
     */
    protected static void getOperatorEnvDeps(
            FlowNodeMetadata flowNodeMetadata, OperatorWicket operatorWicket,
            Set<String> envDeps, String computionFramework) {
        for (FlowNodeMetadata childMetadata : flowNodeMetadata.getChildren()) {
            String clazzName = operatorWicket.getClazz(childMetadata.getName(), computionFramework);
            String tag = operatorWicket.getTagByClazzAndName(clazzName, "envDeps");
            if (tag != null) {
                envDeps.add(tag);
            }

            if (childMetadata.getChildren().size() > 0) {
                getOperatorEnvDeps(childMetadata, operatorWicket, envDeps,
                        computionFramework);
            }
        }
    }

    /**
     * Decrypts first when asked, because placeholder resolution scans the plain XML text; then
     * substitutes ${...} values from the map, then parses.
     */
    public static FlowNodeMetadata loadFlowNodeMetadata(boolean encrypt,
            String graphXml, Map<String, Object> mapParams) {
        if (encrypt) {
            graphXml = ProcessGraphEncryptor.decrypt(graphXml);
        }

        String resultXml = replacePlaceholders(graphXml, mapParams);
        try {
            return FlowMetadataUtils.loadFlowNodeMetadataFromString(resultXml);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Parses the XML and delegates to the tree overload; an XML failure is rethrown without its
     * cause.
     */
    public static Map<String, Set<String>> assemblyDependencies(String graph,
            String computionFramework, OperatorWicket operatorWicket) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(graph);
            return assemblyDependencies(flowNodeMetadata, computionFramework, operatorWicket);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(
                    "Replace operator name 2 clazz failed!");
        }
    }

    /**
     * Builds a per-class dependency map for the graph: jar beans for every node keyed by class,
     * plus dependency policies for descendants that are not PublicFirst, both fed to
     * DependencyUtils.calcDependenciesWithJarBeans.
     */
    public static Map<String, Set<String>> assemblyDependencies(
            FlowNodeMetadata flowNodeMetadata, String computionFramework,
            OperatorWicket operatorWicket) {
        Map<String, Set<JarBean>> jarBeanMap = new HashMap<String, Set<JarBean>>();
        assemblyDependencies(flowNodeMetadata, computionFramework, operatorWicket, jarBeanMap);

        Map<String, DependencyPolicy> dependencyPolicyMap = new HashMap<String, DependencyPolicy>();
        extractDependencyPolicies(flowNodeMetadata, computionFramework, operatorWicket, dependencyPolicyMap);

        Map<String, Set<String>> opDepsSet = DependencyUtils.calcDependenciesWithJarBeans(jarBeanMap, dependencyPolicyMap);
        // A result with zero or one key is returned as is, with no main jars added.
        if (opDepsSet.size() <= 1) {
            return opDepsSet;
        }

        Set<String> publicDeps = opDepsSet.get("public");
        // Moves each operator's main jar out of the "public" set into its own set. For example
        // {"public": {a.jar, m1.jar}, "com.X": {b.jar}} with main jar m1.jar for "com.X" becomes
        // {"public": {a.jar}, "com.X": {b.jar, m1.jar}}.
        for (Map.Entry<String, Set<String>> entry : opDepsSet.entrySet()) {
            if (entry.getKey().equals("public")) {
                continue;
            }
            String mainJar = operatorWicket.getMainJar(entry.getKey());
            entry.getValue().add(mainJar);
            publicDeps.remove(mainJar);
        }

        return opDepsSet;
    }

    /**
     * Records policies for descendants only, keyed by implementation class; PublicFirst entries
     * are left out, and a later node with the same class overwrites an earlier one.
     */
    protected static void extractDependencyPolicies(FlowNodeMetadata flowNodeMetadata,
                                                    String computionFramework,
                                       OperatorWicket operatorWicket,
            Map<String, DependencyPolicy> dependencyPolicyMap) {
        for (FlowNodeMetadata childMetadata : flowNodeMetadata.getChildren()) {
            if (childMetadata.getDependencyPolicy() != DependencyPolicy.PublicFirst) {
                String clazzName = operatorWicket.getClazz(childMetadata.getName(), computionFramework);
                dependencyPolicyMap.put(clazzName, childMetadata.getDependencyPolicy());
            }

            // Recursion stops at atomic nodes, so their inner children contribute no policy.
            if (!childMetadata.isAtom()) {
                extractDependencyPolicies(childMetadata, computionFramework, operatorWicket, dependencyPolicyMap);
            }
        }
    }

    /**
     * Records dependencies for the given node and every descendant, atomic or not; two nodes with
     * the same class share one key and the later one's set wins.
     */
    protected static void assemblyDependencies(FlowNodeMetadata flowNodeMetadata,
            String computionFramework, OperatorWicket operatorWicket,
            Map<String, Set<JarBean>> jarBeanMap) {
        String operatorClazz = operatorWicket.getClazz(flowNodeMetadata.getName(), computionFramework);
        jarBeanMap.put(operatorClazz,
        operatorWicket.getDependencies(flowNodeMetadata.getName(),
        computionFramework));

        for (FlowNodeMetadata childMetadata : flowNodeMetadata.getChildren()) {
            assemblyDependencies(childMetadata, computionFramework,
            operatorWicket, jarBeanMap);
        }
    }

    /**
     * Parses a JSON string array; all jars go under the single "public" key, with the
     * LinkedHashSet keeping the given order and dropping duplicates.
     */
    public static Map<String, Set<String>> assemblyProgramDependencies(String depString) {
        List<String> deps = GsonUtils.toList(String[].class, depString);
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        map.put("public", new LinkedHashSet<String>(deps));

        return DependencyUtils.calcDependencies(map);
    }

    /**
     * Cuts the graph to the part between the start and end node ids. A blank graph returns null,
     * and any exception from parsing or cutting is wrapped in SengeeRuntimeException.
     */
    public static String calSubGraph(String graph, Set<String> startNodeIds, Set<String> endNodeIds,
                                     boolean definitionState) {
        try {
            if (StringUtils.isBlank(graph)) {
                return null;
            }

            // With neither start nor end ids given, the input text is returned without being
            // parsed.
            if (CollectionUtils.isEmpty(startNodeIds) &&
                    CollectionUtils.isEmpty(endNodeIds)) {
                return graph;
            }

            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                    .loadFlowNodeMetadataFromString(graph);
            // When the root itself is an end node the whole graph is kept unchanged.
            if (endNodeIds != null && endNodeIds.contains(flowNodeMetadata.getId())) {
                return graph;
            }

            flowNodeMetadata = FlowMetadataUtils.subFlows(flowNodeMetadata, startNodeIds, endNodeIds, definitionState);
            return FlowMetadataUtils.flowNodeMetadata2String(flowNodeMetadata);
        } catch (Exception e) {
            throw new SengeeRuntimeException(e);
        }
    }

    /**
     * Moves the DTO's operator and port from an input port to the output port that feeds it. The
     * DTO is left unchanged when the operator has no such input port or no incoming connection
     * list is found.
     */
    public static void repositioning(DtoSupportInfo dtoSupportInfo) {
        try {
            FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
            .loadFlowNodeMetadataFromString(dtoSupportInfo.getGraph());
            FlowNodeMetadata opNodeMetadata = FlowMetadataUtils
            .findFlowNodeMetadata(flowNodeMetadata, dtoSupportInfo.getOperatorId());
            FlowPortMetadata flowPortMetadata = opNodeMetadata.getInputPort(dtoSupportInfo.getPortName());
            if (flowPortMetadata == null) {
                return;
            }

            List<ConnectionMetadata> fromConnections = FlowMetadataUtils.findFromConnections(flowNodeMetadata,
                    String.format("%s.%s", dtoSupportInfo.getOperatorId(), dtoSupportInfo.getPortName()));
            if (fromConnections == null) {
                return;
            }

            // Only the first incoming connection is used. For operator "sort1" port "in" fed by
            // "filter1.out", the DTO becomes operator "filter1" and port "out".
            ConnectionMetadata connectionMetadata = fromConnections.get(0);
            String operatorId = opNodeMetadata.getParent().getId();
            // A connection from "parent" means the port is fed by the enclosing node, so that
            // node's id is used instead.
            if (!connectionMetadata.getFromNode().equals("parent")) {
                operatorId = connectionMetadata.getFromNode();
            }
            dtoSupportInfo.setOperatorId(operatorId);
            dtoSupportInfo.setPortName(connectionMetadata.getFromPort());
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
    }

    /**
     * Converts graph variables to GeerVariable values in the set's iteration order, keeping type
     * and name and resolving the expression through getVariableExpression.
     */
    protected static List<GeerVariable> toGeerVariables(Set<GeeGraphVariable> variables) {
        List<GeerVariable> geerVariables = new LinkedList<GeerVariable>();
        for (GeeGraphVariable graphVariable : variables) {
            GeerVariable geerVariable = new GeerVariable(
                    graphVariable.getVariableType(),
                    graphVariable.getName(), getVariableExpression(graphVariable));
            geerVariables.add(geerVariable);
        }
        return geerVariables;
    }

    protected static String getVariableExpression(
            GeeGraphVariable geeGraphVariable) {
        // A PARAMETER variable stores parameterization XML; its first entry must be a simple
        // Parameter, and that parameter's default value becomes the expression.
        if (geeGraphVariable.getVariableType() == VariableType.PARAMETER) {
            try {
                List<Parameterization> parameterizations = ParameterUtils
                        .fromXmlString(geeGraphVariable.getExpression());
                Parameterization parameterization = parameterizations.get(0);
                if (!(parameterization instanceof Parameter)) {
                    throw new SengeeRuntimeException(
                            String.format(
                                    "parameter variable '%s' is not a simple parameter!",
                                    geeGraphVariable.getName())
                    );
                }

                Parameter parameter = (Parameter) parameterization;
                return parameter.getDefaultValue();
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException(
                        String.format("load parameter variable '%s' failed!",
                                geeGraphVariable.getName()), e);
            }
        } else {
            // Every other variable type keeps its stored expression unchanged.
            return geeGraphVariable.getExpression();
        }
    }
}
