/*
 * Describes web-backed image detection operators with the same port layouts as the pipeline
 * variant. Data stream ports get the generic stream layout, and ports under the region-feature
 * stream prefix and every output port get the region-feature layout for TEXT content. Any other
 * port type uses the inherited lookup, and no parameter checks are added beyond those inherited.
 */
package org.gardavan.sengee.op.moo.detection.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opa.StreamContentType;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebImageDetectionDescriptor
        extends AbstractMooWebDescriptor {
    public WebImageDetectionDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebImageDetectionDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // The prefix tests come before the inherited fallback, so these two families of types take
        // the layouts fixed here.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        // Any type under the "/d2RegionFeature/stream" prefix uses the TEXT region-feature layout.
        if (flowPort.getFlowDataType().startsWith("/d2RegionFeature/stream")) {
            return ColumnSetMetadataLibrary.createD2RegionFeatureMetadata(
                    StreamContentType.TEXT);
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port argument is not consulted; the result is the same TEXT region-feature layout as
     * above.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary
                .createD2RegionFeatureMetadata(StreamContentType.TEXT);
    }
}
