/*
 * Supplies column-set metadata for an abstract image-to-text node built on the pipeline descriptor
 * base. A port whose flow data type starts with "/dataStream" gets data-stream metadata. One
 * starting with "/translation/stream" gets the stream-to-text metadata from the Moo library, and
 * any other port defers to the base class. The compiled output port uses that same stream-to-text
 * metadata, so it lines up with the translation-stream input declaration.
 */
package org.gardavan.sengee.op.moo.extractor.img;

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

public abstract class PteImageToTextDescriptor
        extends AbstractPtePipelineDescriptor {
    public PteImageToTextDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageToTextDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/translation/stream")) {
            return MooColumnSetMetadataLibrary.createStream2TextMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port argument is not consulted; every output port gets an identical stream-to-text
     * column set.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStream2TextMetadata();
    }
}
