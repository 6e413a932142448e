/*
 * Describes an abstract text-to-image node on the generator descriptor base. Ports whose flow data
 * type starts with "/dataStream" are given data-stream metadata, and all others are resolved by
 * the base class. The compiled output port is data-stream regardless of the port argument.
 * Validation extends the base checks with one rule: outputNamePattern must be non-empty, and
 * otherwise an OperationRuntimeException carries the formatted message with the node alias.
 */
package org.gardavan.sengee.op.moo.generator.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPteGeneratorDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteTextToImageDescriptor
        extends AbstractPteGeneratorDescriptor {
    public PteTextToImageDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteTextToImageDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port is not inspected, so every output is described with the same data-stream column
     * set.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected void validateParameters() {
        // The base checks come first, so their failures surface before the outputNamePattern
        // check.
        super.validateParameters();
        String value = parameters.getParameterValue("outputNamePattern", "");
        if (value.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"outputNamePattern"}));
        }
    }
}
