package org.gardavan.sengee.op;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.service.GraphInfoService;

/**
 * The sengee descriptor of the system operator ReferenceExecution: a released graph run as one
 * step of another graph. Its parameters are those of the ReferenceExecution.xml snippet, and its
 * ports are the ports of the referenced release that the snippet copies. It is not inlined at
 * design time: each port takes the column set that the save of the referenced release stored
 * for the port of that name (GraphInfoService), or the declared one when none was stored. At run
 * time the node asks the server for the referenced graph (ReferenceExecutionService).
 */
@OpDefiner(name = "ReferenceExecution", type = "System", atom = false, inputPorts = {}, outputPorts = {},
        parameters = "<parameters><parametergroup name=\"general\" c_Alias=\"一般\" c_Compox=\"sightx-tab\">"
                + "<parameter name=\"referencedProcessId\" dataType=\"String\" c_Alias=\"流程ID\"/>"
                + "<parameter name=\"processMementoId\" dataType=\"String\" c_Alias=\"版本ID\"/>"
                + "<parameter name=\"referencedProcess\" dataType=\"String\" c_Alias=\"流程\"/>"
                + "<parameter name=\"mementoVersion\" dataType=\"String\" c_Alias=\"版本\"/>"
                + "<parametergroup name=\"variables\" c_Alias=\"变量\"/></parametergroup></parameters>",
        computionFramework = "sengee")
public class ReferenceExecutionDescriptor extends AbstractOperatorDescriptor {

    protected String processMementoId;

    public ReferenceExecutionDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public ReferenceExecutionDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected void readParameters() {
        processMementoId = parameters.getParameterValue(SengeeConstants.PARAM_PROCESS_MEMENTO_ID);
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> outputPort) {
        return getPortDeclaredColumnSetMetadata(outputPort);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort<PlRowSet> flowPort) {
        prepareParameters();
        GraphInfoService graphInfoService = (GraphInfoService) getCompilationContext()
                .lookupService(GraphInfoService.class);
        ColumnSetMetadata columnSetMetadata = graphInfoService.getPortColumnSetMetadata(processMementoId,
                flowPort.getName());
        if (columnSetMetadata == null) {
            return super.getPortDeclaredColumnSetMetadata(flowPort);
        }
        return columnSetMetadata;
    }

    @Override
    protected void validateParameters() {
    }
}
