/*
 * Describes image clustering pipeline operators. Ports whose flow data type starts with the data
 * stream prefix get the generic stream layout, those under the clustering stream prefix get the
 * stream clustering layout, and output ports get the clustering layout. Parameter validation adds
 * a lower bound on k after the inherited checks.
 */
package org.gardavan.sengee.op.moo.clustering.img;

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

public abstract class PteImageClusteringDescriptor
        extends AbstractPtePipelineDescriptor {
    public PteImageClusteringDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageClusteringDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Only these two prefixes are handled here; a type that merely contains one of these
        // strings further along falls through to the inherited lookup.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/clustering/stream")) {
            return MooColumnSetMetadataLibrary
                    .createStreamClusteringMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Returns the same clustering layout whatever port is given.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStreamClusteringMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // k defaults to 1 when unset, so a missing value passes; k = 0 throws an operation error
        // naming k.
        int topK = parameters.getParameterValueAsInt("k", 1);
        if (topK < 1) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"k"}));
        }
    }
}
