package org.gardavan.sengee.op;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The sengee descriptor of the system operator JobReference, the step of a job-control (JOBCTRL)
 * graph that runs a job of a released graph. Its parameters are those of the jobReference.xml
 * snippet; it has no data ports, only the trigger ports every operator has, by which the steps
 * are ordered. At run time the node dispatches the job through JobDispatchService.
 */
@OpDefiner(name = "JobReference", type = "System", inputPorts = {}, outputPorts = {},
        parameters = "<parameters><parametergroup name=\"general\" c_Alias=\"一般\" c_Compox=\"sightx-tab\">"
                + "<parameter name=\"referencedProcessId\" dataType=\"String\" c_Alias=\"流程ID\"/>"
                + "<parameter name=\"processMementoId\" dataType=\"String\" c_Alias=\"版本ID\"/>"
                + "<parameter name=\"referencedProcess\" dataType=\"String\" c_Alias=\"流程\"/>"
                + "<parameter name=\"mementoVersion\" dataType=\"String\" c_Alias=\"版本\"/>"
                + "<parameter name=\"jobScheduleProfile\" dataType=\"String\" c_Alias=\"调度配置\"/>"
                + "<parametergroup name=\"variables\" c_Alias=\"变量\"/></parametergroup></parameters>",
        computionFramework = "sengee")
public class JobReferenceDescriptor extends AbstractOperatorDescriptor {

    public JobReferenceDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public JobReferenceDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected void readParameters() {
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> outputPort) {
        return null;
    }

    @Override
    protected void validateParameters() {
    }
}
