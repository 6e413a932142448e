/*
 * Describes a model output operator for the flow framework: one input port carrying model data, no
 * output ports and no parameters. It takes the base descriptor's behaviour and changes only how
 * column metadata is found for model-typed ports, while parameter reading and validation do
 * nothing.
 */
package org.gardavan.sengee.op.output.repo;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The parameter XML holds only an empty general group, which is why readParameters and
 * validateParameters have empty bodies.
 */
@OpDefiner(
		name = "ModelOutput", 
		type = "Output", 
		version = "1.0", 
		portrait = "", 
		computionFramework = "sengee", 
		tags = {
		@TagPair(name = "opCats", value = "resource")
		}, 
		inputPorts = {
        @Port(name = "modelIn", flowDataType = "/model", option = false)
        },
		outputPorts = {
        },
        parameters = "<parameters>" +
		"<parametergroup name=\"general\" c_Alias=\"一般\" c_Compox=\"sightx-tab\">" +
		"</parametergroup>" +
        "</parameters>",
        compoxes = {
        }
)
public class ModelOutputDescriptor extends AbstractOperatorDescriptor {

    public ModelOutputDescriptor(FlowNodeMetadata flowNodeMetadata,
                                FlowNode parent,
                                CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public ModelOutputDescriptor(String id, FlowNode parent,
                                 CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }
    
    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort<PlRowSet> port) {
        // Prefix matching means both "/model" and longer types beginning with it get model
        // metadata built from the full type string; every other type falls back to the base class.
        if (port.getFlowDataType().startsWith("/model")) {
            return ColumnSetMetadataLibrary.createModelMetadata(port.getFlowDataType());
        } else {
            return super.getPortDeclaredColumnSetMetadata(port);
        }
    }

    @Override
    protected void readParameters() {
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> port) {
        // With no output ports declared there is no output metadata to compile, so any call
        // throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void validateParameters() {
    }
}
