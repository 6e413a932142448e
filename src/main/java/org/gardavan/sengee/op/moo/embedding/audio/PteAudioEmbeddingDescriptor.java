/*
 * Base for audio embedding operators on the Python template descriptor: it declares each port's
 * column layout and checks parameters before use. /dataStream ports get the data stream layout,
 * while /embedding/stream ports and every compiled output port get a stream embedding layout built
 * from 1 and the float type. Other ports defer to the parent. Validation runs the parent's checks,
 * then requires modelName and a positive sampling_rate.
 */
package org.gardavan.sengee.op.moo.embedding.audio;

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
 * pte音频向量化算子基类。支持pte形式的音频向量化算子。
 */
public abstract class PteAudioEmbeddingDescriptor
        extends AbstractPythonTemplateDescriptor {

    public PteAudioEmbeddingDescriptor(FlowNodeMetadata flowNodeMetadata,
                                       FlowNode parent,
                                       CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteAudioEmbeddingDescriptor(String id,
                                       FlowNode parent,
                                       FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // /dataStream is tested first; a type matching neither prefix, such as /embedding/txt,
        // falls through to the parent.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        } else if (flowPort.getFlowDataType().startsWith("/embedding/stream")) {
            return MooColumnSetMetadataLibrary.createStreamEmbeddingMetadata(
                    1, DataTypeUtils.FLOAT_TYPE);
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port is not read, so all output ports get one layout.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createStreamEmbeddingMetadata(
                1, DataTypeUtils.FLOAT_TYPE);
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();

        // Only null is tested, so an empty modelName passes; a failure formats 00000002.msg with
        // the alias and the parameter name.
        String modelName = this.parameters.getParameterValue("modelName", null);
        if (modelName == null) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
                    "00000002.msg",
                    this.alias, new Object[]{"modelName"}));
        }

        // A missing value means 16000 and passes; 0 or -8000 throws 00000003.msg.
        int samplingRate = this.parameters.getParameterValueAsInt("sampling_rate",
                16000);
        if (samplingRate <= 0) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
                    "00000003.msg",
                    this.alias, new Object[]{"sampling_rate"}));
        }
    }
}
