/*
 * Builds column-set metadata for the ports of video processing nodes, sending data-stream ports to
 * stream metadata and other ports to the parent's metadata or to image metadata. Both constructors
 * only pass their arguments to the processing base class.
 */
package org.gardavan.sengee.op.processing.video;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.processing.AbstractProcessingDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractVideoProcessDescriptor extends AbstractProcessingDescriptor
{
    public AbstractVideoProcessDescriptor(FlowNodeMetadata flowNodeMetadata,
        FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractVideoProcessDescriptor(String id, FlowNode parent,
        CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
        FlowPort<PlRowSet> flowPort)
    {
        // This is a prefix match, so "/dataStream" and longer types such as "/dataStream/x" both
        // get stream metadata, and every other type uses the parent's declared metadata.
        if (flowPort.getFlowDataType().startsWith("/dataStream"))
        {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
        FlowPort<PlRowSet> flowPort)
    {
        // This is an exact match, so a longer type such as "/dataStream/x" takes the else branch
        // and gets image metadata.
        if (flowPort.getFlowDataType().equals("/dataStream"))
        {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        } else
        {
            // Every output port that is not exactly "/dataStream" gets image metadata with the
            // fixed "/image/buf" type, whatever data type the port declares.
            return ColumnSetMetadataLibrary
                .createImageMetadata("/image/buf");
        }
    }
}
