/*
 * Base for image embedding operators on the Python template descriptor: it declares each port's
 * column layout and checks parameters before use. /dataStream ports get the data stream layout,
 * while /embedding/stream ports and every compiled output port get a stream embedding layout built
 * from 1 and the float type. Other ports defer to the parent. Validation adds a single modelName
 * check after the parent's checks; unlike the audio base, there is no sampling rate check.
 */
package org.gardavan.sengee.op.moo.embedding.img;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.processing.AbstractPythonTemplateDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * pte图像向量化算子基类。支持pte形式的图像向量化算子。
 */
public abstract class PteImageEmbeddingDescriptor
        extends AbstractPythonTemplateDescriptor {

    public PteImageEmbeddingDescriptor(FlowNodeMetadata flowNodeMetadata,
                                       FlowNode parent,
                                       CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageEmbeddingDescriptor(String id,
                                       FlowNode parent,
                                       FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // The /dataStream test comes first; other types, such as /embedding/txt, get the parent's
        // layout.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        } else if (flowPort.getFlowDataType().startsWith("/embedding/stream")) {
            return MooColumnSetMetadataLibrary.createStreamEmbeddingMetadata(
                    1, DataTypeUtils.FLOAT_TYPE);
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Ignores the port, so every output port gets the same layout.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStreamEmbeddingMetadata(
                1, DataTypeUtils.FLOAT_TYPE);
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();

        // Only null is rejected, so an empty string passes; 00000002.msg is formatted with the
        // alias and the parameter name.
        String modelName = this.parameters.getParameterValue("modelName", null);
        if (modelName == null) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
                    "00000002.msg",
                    this.alias, new Object[]{"modelName"}));
        }
    }
}
