package org.gardavan.sengee.op;

import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The sengee descriptor of the system container operator ApiGraphOperator, the root of APIFLOW
 * graphs. It behaves as ProcessOperator; its own class keeps the class-to-operator lookup
 * (OperatorWicket.getNameByClazz) unambiguous, so a task's graph shows its operators' names.
 */
@OpDefiner(name = "ApiGraphOperator", type = "System", atom = false, inputPorts = {
        @Port(name = "inport1", flowDataType = "/", option = true, extendable = true) }, outputPorts = {
        @Port(name = "outport1", flowDataType = "/", option = true, extendable = true) }, computionFramework = "sengee")
public class ApiGraphOperatorDescriptor extends ProcessOperatorDescriptor {

    public ApiGraphOperatorDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public ApiGraphOperatorDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }
}
