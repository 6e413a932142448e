/*
 * Supplies column-set metadata for an abstract speech-to-text node built on the web descriptor
 * base. Each port's flow data type is tested by prefix. "/dataStream" ports get data-stream
 * metadata, "/d1RegionFeature" ports get d1 region-feature metadata, and the rest are left to the
 * base class. Output compilation ignores which port it is given and returns d1 region-feature
 * metadata.
 */
package org.gardavan.sengee.op.moo.extractor.audio;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebSpeechToTextDescriptor
        extends AbstractMooWebDescriptor {

    public WebSpeechToTextDescriptor(FlowNodeMetadata flowNodeMetadata,
                                     FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebSpeechToTextDescriptor(String id, FlowNode parent,
                                     FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // The tests run in order and the first matching prefix wins; a type matching neither falls
        // through to the inherited declaration.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/d1RegionFeature")) {
            return ColumnSetMetadataLibrary.createD1RegionFeatureMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createD1RegionFeatureMetadata();
    }
}
