/*
 * Abstract base for pipeline-backed text summarization nodes: it requires idColumn and columnName
 * parameters and describes its data with the text-to-text column set. Ports whose type starts with
 * /translation/txt, and every output port, get that column set; other port types are resolved by
 * the parent class. Validation runs the parent checks before its own.
 */
package org.gardavan.sengee.op.moo.summarization.txt;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteTextSummarizationDescriptor extends
        AbstractPtePipelineDescriptor {

    public PteTextSummarizationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteTextSummarizationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Only the /translation/txt prefix is matched here. Any other type, such as /dataStream,
        // is passed to the parent.
        if (flowPort.getFlowDataType().startsWith("/translation/txt")) {
            return MooColumnSetMetadataLibrary.createText2TextMetadata();
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createText2TextMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();

        // idColumn is checked before columnName, so when both are empty the error names idColumn.
        // Either empty value aborts, and the message carries the node alias and the parameter
        // name.
        String idColumn = this.parameters.getParameterValue("idColumn", "");
        if (idColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"idColumn"}));
        }

        String columnName = this.parameters.getParameterValue("columnName", "");
        if (columnName.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"columnName"}));
        }

    }

}
