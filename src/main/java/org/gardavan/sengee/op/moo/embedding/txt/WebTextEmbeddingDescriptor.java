/*
 * Base for text embedding operators reached over a Web API, built on the Moo Web descriptor.
 * /embedding/txt ports and every compiled output port get a text embedding layout from 1 and the
 * float type; all other ports use the parent's declaration. After the parent's checks, validation
 * requires non-empty idColumn and then columnName. Unlike the template-based text base, modelName
 * is not checked here.
 */
package org.gardavan.sengee.op.moo.embedding.txt;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * Web文本向量化算子基类。支持通过Web API访问的文本向量化算子。
 */
public abstract class WebTextEmbeddingDescriptor
        extends AbstractMooWebDescriptor {

    /**
     * Public string keys sharing the textEmbedding. prefix, one each for total, input and output;
     * nothing in this class reads them.
     */
    public static final String BS_TEXT_EMBEDDING_TOTAL = "textEmbedding.total";

    public static final String BS_TEXT_EMBEDDING_INPUT = "textEmbedding.input";

    public static final String BS_TEXT_EMBEDDING_OUTPUT = "textEmbedding.output";

    public WebTextEmbeddingDescriptor(FlowNodeMetadata flowNodeMetadata,
                                      FlowNode parent,
                                      CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextEmbeddingDescriptor(String id,
                                      FlowNode parent,
                                      FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith(
                "/embedding/txt")) {
            return MooColumnSetMetadataLibrary.createTextEmbeddingMetadata(
                    1, DataTypeUtils.FLOAT_TYPE);
        }

        // /dataStream types have no branch here and fall through to the parent.
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Ignores the port and returns the same layout as the /embedding/txt branch.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextEmbeddingMetadata(
                1, DataTypeUtils.FLOAT_TYPE);
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();

        // A missing or empty idColumn fails before columnName is read; either failure formats
        // 00000002.msg with the alias and the parameter name.
        String v = this.parameters.getParameterValue("idColumn", "");
        if (v.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
                    "00000002.msg",
                    this.alias, new Object[]{"idColumn"}));
        }

        v = this.parameters.getParameterValue("columnName", "");
        if (v.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
                    "00000002.msg",
                    this.alias, new Object[]{"columnName"}));
        }
    }
}
