/*
 * Base for image embedding operators reached over a Web API, built on the Moo Web descriptor.
 * Ports with a /dataStream type get the data stream layout, while /embedding/stream ports and
 * every compiled output port get a stream embedding layout from 1 and the float type. The rest
 * defer to the parent. No parameter checks are added beyond what the parent does.
 */
package org.gardavan.sengee.op.moo.embedding.img;

import org.gardavan.base.types.DataTypeUtils;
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

/**
 * Web图像向量化算子基类。支持通过Web API访问的图像向量化算子。
 */
public abstract class WebImageEmbeddingDescriptor
        extends AbstractMooWebDescriptor {

    public WebImageEmbeddingDescriptor(FlowNodeMetadata flowNodeMetadata,
                                       FlowNode parent,
                                       CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebImageEmbeddingDescriptor(String id,
                                       FlowNode parent,
                                       FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Matching is by prefix, so /embedding/stream/image is handled here while /embedding/txt
        // goes to the parent.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        } else if (flowPort.getFlowDataType().startsWith("/embedding/stream")) {
            return MooColumnSetMetadataLibrary.createStreamEmbeddingMetadata(
                    1, DataTypeUtils.FLOAT_TYPE);
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port is not consulted; the result matches the /embedding/stream branch.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStreamEmbeddingMetadata(
                1, DataTypeUtils.FLOAT_TYPE);
    }
}
