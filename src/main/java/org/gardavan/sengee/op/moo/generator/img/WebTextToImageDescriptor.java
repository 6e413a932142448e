/*
 * Describes an abstract text-to-image node on the web descriptor base. Input ports with a
 * "/dataStream" prefix on their flow data type get data-stream metadata, and others are resolved
 * by the base class. Output compilation returns data-stream metadata for any port. After the
 * inherited parameter checks, validation requires outputNamePattern to be non-empty and throws an
 * OperationRuntimeException naming that parameter if it is empty.
 */
package org.gardavan.sengee.op.moo.generator.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebTextToImageDescriptor
        extends AbstractMooWebDescriptor {
    public WebTextToImageDescriptor(FlowNodeMetadata flowNodeMetadata,
                                    FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextToImageDescriptor(String id, FlowNode parent,
                                    FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // A type merely starting with "/dataStream" is enough to match, for example
        // "/dataStream/png".
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port argument is unused, so every output port is described the same way as the stream
     * inputs.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected void validateParameters() {
        // Inherited validation runs before the local rule, so a base failure is reported even when
        // outputNamePattern is also empty.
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
