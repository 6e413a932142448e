/*
 * Builds a runtime dependency graph for one operator of a process graph. The graph is cut down to
 * the sub-flow that ends at that operator. The operator node is then rewritten from the classpath
 * template implictSampling.xml so that it becomes a sampling step with a given count. The string
 * overloads parse the XML, use a default count of 10, and serialize the result back to XML. Any
 * XmlAccessException from parsing or loading the template is rethrown as SengeeRuntimeException.
 */
package org.gardavan.sengee.helper;

import java.util.HashSet;
import java.util.Set;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.flowx.metadata.ConnectionMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.xml.XmlAccessException;

public abstract class RuntimeDependencyHelper {

    public static String buildRuntimeDependencyGraph(String processGraph,String computionFramework,
                                                     String operatorId,
                                                     OperatorWicket operatorWicket) {
        // Uses a sampling count of 10 when the caller gives none.
        return buildRuntimeDependencyGraph(processGraph,computionFramework,operatorId, operatorWicket,10);
    }
    public static String buildRuntimeDependencyGraph(String processGraph,String computionFramework,
                                                     String operatorId,
                                                     OperatorWicket operatorWicket,int samplingCount) {
        FlowNodeMetadata flowNodeMetadata = null;
        try {
            flowNodeMetadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(processGraph);
            // flowNodeMetadata is replaced by the reduced sub-flow, so the returned XML holds only
            // that sub-flow and not the whole input graph.
            flowNodeMetadata = buildRuntimeDependencyGraph(flowNodeMetadata, operatorId,samplingCount);
            return FlowMetadataUtils.translate2String(flowNodeMetadata);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException("Build runtime dependency graph failed!", e);
        }
    }

    public static FlowNodeMetadata buildRuntimeDependencyGraph(FlowNodeMetadata operatorMetadata,
                                                               String operatorId,
                                                               int samplingCount) {
        // operatorId is the only end id, and the first argument to subFlows is null; subFlows
        // alone decides which nodes are kept.
        Set<String> endIds = new HashSet<String>();
        endIds.add(operatorId);
        FlowNodeMetadata subFlow = FlowMetadataUtils.subFlows(operatorMetadata,
                null, endIds);
        trans2ImplictSampling(subFlow, operatorId,samplingCount);
        return subFlow;
    }

    protected static void trans2ImplictSampling(FlowNodeMetadata subFlow,
                                                String operatorId,
                                                int samplingCount) {
        // The operator is looked up inside the reduced sub-flow, so this must run after subFlows
        // has built it.
        FlowNodeMetadata transNode = FlowMetadataUtils.findFlowNodeMetadata(
                subFlow, operatorId);
        try {
            FlowNodeMetadata samplingOperator = FlowMetadataUtils.
                    loadFlowNodeMetadataFromFile("classpath:implictSampling.xml");
            // transNode keeps its own id, so connections in subFlow that point at it stay valid
            // while its name, parameters and output ports come from the template.
            FlowMetadataUtils.replaceMetadataName(transNode,samplingOperator.getName());
            transNode.setParameters(samplingOperator.getParameters());
            transNode.setOutputPorts(samplingOperator.getOutputPorts());
            // This must follow setParameters, because it edits the template parameters that
            // transNode now holds and not the operator's original ones.
            changeImplictSamplingCount(transNode.getParameters(),samplingCount);
        } catch (
                XmlAccessException e) {
            throw new SengeeRuntimeException("Load implicit sampling template failed!", e);
        }
    }
    /**
     * Looks up the parameter named samplingCount in the general tab and stores the count as text;
     * for example, 10 is stored as "10".
     */
    protected static void changeImplictSamplingCount(GroupParameter groupParameter,int samplingCount){
        GroupParameter generalTab = OpParameterHelper
                .getGeneralTab(groupParameter);
        Parameter parameter = (Parameter)generalTab.checkAndGetParameter("samplingCount");

        parameter.setValue(String.valueOf(samplingCount));
    }

    /**
     * Adds a connection from the node's first output port to "parent.result1". A node "op3" with
     * port "out" gives "op3.out". A node with no output ports makes next() throw
     * NoSuchElementException.
     */
    protected static void addConnection(FlowNodeMetadata subFlow,
                                        FlowNodeMetadata transNode) {
        FlowPortMetadata outPort = transNode.getOutputPorts().iterator().next();
        String from = String.format("%s.%s", transNode.getId(),
                                    outPort.getName());
        String to = "parent.result1";
        ConnectionMetadata connectionMetadata = new ConnectionMetadata(null,
                from, to);
        subFlow.getConnections().add(connectionMetadata);
    }
}
