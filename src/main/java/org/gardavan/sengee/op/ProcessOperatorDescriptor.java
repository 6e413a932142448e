package org.gardavan.sengee.op;

import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.opd.AbstractContainerOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The sengee descriptor of the system container operators ProcessOperator and ApiGraphOperator:
 * the root node of every process graph, and the node that packed nodes are wrapped in. It has no
 * parameters of its own; its children, queued by their connections, are initialized, compiled and
 * validated with it, and its ports take their column sets from the children they feed or that
 * feed them (see AbstractContainerOperatorDescriptor). Its ports are those of the graph, which
 * may extend the declared ones.
 */
@OpDefiner(name = "ProcessOperator", type = "System", atom = false, inputPorts = {
        @Port(name = "inport1", flowDataType = "/", option = true, extendable = true) }, outputPorts = {
        @Port(name = "outport1", flowDataType = "/", option = true, extendable = true) }, computionFramework = "sengee")
public class ProcessOperatorDescriptor extends AbstractContainerOperatorDescriptor {

    public ProcessOperatorDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public ProcessOperatorDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected void readParameters() {
    }

    @Override
    protected void validateParameters() {
    }
}
