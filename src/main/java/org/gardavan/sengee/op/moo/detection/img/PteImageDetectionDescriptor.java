/*
 * Describes image detection pipeline operators. Data stream ports get the generic stream layout,
 * while region-feature stream ports and output ports get the D2 region-feature layout built for
 * TEXT content. Validation adds a bound on the detection threshold after the inherited checks.
 */
package org.gardavan.sengee.op.moo.detection.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.StreamContentType;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteImageDetectionDescriptor
        extends AbstractPtePipelineDescriptor {
    public PteImageDetectionDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageDetectionDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        // Any type under the "/d2RegionFeature/stream" prefix uses the TEXT region-feature layout.
        if (flowPort.getFlowDataType().startsWith("/d2RegionFeature/stream")) {
            return ColumnSetMetadataLibrary.createD2RegionFeatureMetadata(
                    StreamContentType.TEXT);
        }
        // Any other flow data type is resolved by the inherited lookup.
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Whatever port is given, the output layout matches the one declared for region-feature stream
     * ports, so declared and compiled output columns agree.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary
                .createD2RegionFeatureMetadata(StreamContentType.TEXT);
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // threshold defaults to 0.9; the closed range accepts 0 and 1 but rejects 1.2 or -0.5 with
        // an operation error naming threshold.
        float fv = parameters.getParameterValueAsFloat("threshold",
                0.9F);
        if (fv < 0 || fv > 1) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"threshold"}));
        }
    }
}
