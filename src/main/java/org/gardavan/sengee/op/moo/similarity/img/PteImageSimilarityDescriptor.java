/*
 * Abstract base for pipeline-backed image similarity nodes: data stream ports and ports whose type
 * starts with /similarity/img get fixed column sets, and every output port gets the image
 * similarity column set. The similarity score column name comes from getSimColumn. Both the
 * declared port metadata and the compiled output use it, so overriding it renames the column in
 * both places.
 */
package org.gardavan.sengee.op.moo.similarity.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteImageSimilarityDescriptor extends
        AbstractPtePipelineDescriptor {

    public PteImageSimilarityDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageSimilarityDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }

        if (flowPort.getFlowDataType().startsWith("/similarity/img")) {
            return MooColumnSetMetadataLibrary
                    .createImageSimilarityMetadata(getSimColumn());
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createImageSimilarityMetadata(getSimColumn());
    }

    /**
     * Defaults to prob. A subclass that overrides this changes the score column name in both the
     * declared and the compiled metadata.
     */
    protected String getSimColumn() {
        return "prob";
    }

}
