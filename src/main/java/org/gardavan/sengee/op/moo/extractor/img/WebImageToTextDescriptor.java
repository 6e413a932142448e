/*
 * Supplies column-set metadata for an abstract image-to-text node on the web descriptor base.
 * Input declarations are chosen by the prefix of the port's flow data type. Data-stream types get
 * data-stream metadata, "/translation/stream" types get the Moo stream-to-text metadata, and other
 * types are resolved by the base class. Output compilation always returns stream-to-text metadata,
 * whatever port is passed.
 */
package org.gardavan.sengee.op.moo.extractor.img;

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

public abstract class WebImageToTextDescriptor
        extends AbstractMooWebDescriptor {
    public WebImageToTextDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebImageToTextDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Because this is a prefix match, "/dataStream" is tested first, and the
        // translation-stream test is reached only for other types.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/translation/stream")) {
            return MooColumnSetMetadataLibrary.createStream2TextMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStream2TextMetadata();
    }
}
