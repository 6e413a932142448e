/*
 * Supplies column-set metadata for an abstract speech-to-text node built on the pipeline
 * descriptor base. Ports are matched on the prefix of their flow data type. Stream-typed ports get
 * data-stream metadata, region-feature ports get d1 region-feature metadata, and any other port is
 * resolved by the base class. The compiled output port is always described with d1 region-feature
 * metadata.
 */
package org.gardavan.sengee.op.moo.extractor.audio;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteSpeechToTextDescriptor
        extends AbstractPtePipelineDescriptor {

    /**
     * Both constructors pass their arguments unchanged to the base class; this one builds from
     * node metadata and the other from a bare id.
     */
    public PteSpeechToTextDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteSpeechToTextDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // This is a prefix test, so a type such as "/dataStream/x" also takes this branch, and it
        // is checked before the region-feature prefix.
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
