/*
 * Describes video classification pipeline operators. It picks the column layout each port declares
 * from the prefix of its flow data type and gives output ports the stream classification layout.
 * After the inherited parameter checks, it rejects out-of-range top_k and frame_sampling_rate
 * values with an operation error that names the parameter.
 */
package org.gardavan.sengee.op.moo.classification.video;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteVideoClassificationDescriptor
        extends AbstractPtePipelineDescriptor {
    public PteVideoClassificationDescriptor(
            FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteVideoClassificationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Prefix tests run in order, so a type such as /dataStream/video takes the data stream
        // layout; types matching neither prefix go to the inherited lookup.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/classification/stream")) {
            return MooColumnSetMetadataLibrary
                    .createStreamClassificationMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Ignores the port argument: every port passed here gets the same stream classification
     * layout.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStreamClassificationMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // An absent top_k defaults to 1 and passes; 0 or a negative value is rejected.
        int iv = parameters.getParameterValueAsInt("top_k", 1);
        if (iv < 1) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"top_k"}));
        }
        // The range is closed, so both 0 and 1.0 (the default) pass while 1.5 or -0.1 fail.
        float fv = parameters
                .getParameterValueAsFloat("frame_sampling_rate", 1.0F);
        if (fv < 0 || fv > 1) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"frame_sampling_rate"}));
        }
    }
}
