/*
 * Abstract base for web-backed image segmentation nodes. Its port metadata mapping and output
 * metadata match those of the pipeline-based segmentation descriptor, and only the parent class
 * differs. Data stream and image segmentation ports get fixed column sets, and other port types
 * are resolved by the parent.
 */
package org.gardavan.sengee.op.moo.segmentation.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebImageSegmentationDescriptor extends
        AbstractMooWebDescriptor {

    public WebImageSegmentationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebImageSegmentationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }

        if (flowPort.getFlowDataType().startsWith("/segmentation/image")) {
            return MooColumnSetMetadataLibrary.createImageSegmentationMetadata();
        }

        // A type with neither prefix, such as /text, is resolved by AbstractMooWebDescriptor.
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The output metadata depends on neither the port nor any input, so every output port declares
     * the same image segmentation columns.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createImageSegmentationMetadata();
    }

}
