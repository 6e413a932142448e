/*
 * Abstract base for image segmentation nodes built on the pipeline descriptor: it maps port data
 * types to column set metadata and gives every output port the image segmentation column set. Port
 * types are matched by prefix in a fixed order, and any other type falls back to the parent class.
 */
package org.gardavan.sengee.op.moo.segmentation.img;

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

public abstract class PteImageSegmentationDescriptor extends
        AbstractPtePipelineDescriptor {

    public PteImageSegmentationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageSegmentationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // startsWith matches by prefix, so a type such as /segmentation/image/mask takes the
        // second branch. The data stream check runs first, so any type starting with /dataStream
        // gets the data stream column set.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }

        if (flowPort.getFlowDataType().startsWith("/segmentation/image")) {
            return MooColumnSetMetadataLibrary.createImageSegmentationMetadata();
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createImageSegmentationMetadata();
    }

}
