/*
 * Base for text embedding operators on the Python template descriptor. Only ports whose flow data
 * type starts with /embedding/txt get a text embedding layout from 1 and the float type, as does
 * every compiled output port; /dataStream and other ports use the parent's declaration. Validation
 * runs the parent's checks, then requires non-empty modelName, idColumn and columnName in that
 * order.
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
import org.gardavan.sengee.op.processing.AbstractPythonTemplateDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * pte文本向量化算子基类。支持pte形式的文本向量化算子。
 */
public abstract class PteTextEmbeddingDescriptor
        extends AbstractPythonTemplateDescriptor {

    public PteTextEmbeddingDescriptor(FlowNodeMetadata flowNodeMetadata,
                                      FlowNode parent,
                                      CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteTextEmbeddingDescriptor(String id,
                                      FlowNode parent,
                                      FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Unlike the audio and image bases, there is no /dataStream branch here, so those ports
        // get the parent's layout.
        if (flowPort.getFlowDataType().startsWith(
                "/embedding/txt")) {
            return MooColumnSetMetadataLibrary.createTextEmbeddingMetadata(
                    1, DataTypeUtils.FLOAT_TYPE);
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port is ignored; all output ports share one layout.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextEmbeddingMetadata(
                1, DataTypeUtils.FLOAT_TYPE);
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // The empty default makes a missing value and an empty one fail alike, each raising
        // 00000002.msg with the alias and the parameter name.
        String v = this.parameters.getParameterValue("modelName", "");
        if (v.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
                    "00000002.msg",
                    this.alias, new Object[]{"modelName"}));
        }

        // The variable v is reused, and the checks stop at the first failure: with modelName set
        // and idColumn empty, the error names idColumn and columnName is never read.
        v = this.parameters.getParameterValue("idColumn", "");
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
