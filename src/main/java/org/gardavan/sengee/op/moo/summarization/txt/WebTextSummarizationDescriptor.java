/*
 * Abstract base for web-backed text summarization nodes, with the same port mapping, output
 * metadata and parameter rules as the pipeline-based summarization descriptor but a different
 * parent. Ports typed under /translation/txt and all outputs get the text-to-text column set,
 * other ports defer to the parent, and both idColumn and columnName must be non-empty.
 */
package org.gardavan.sengee.op.moo.summarization.txt;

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

public abstract class WebTextSummarizationDescriptor extends
        AbstractMooWebDescriptor {

    public WebTextSummarizationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextSummarizationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/translation/txt")) {
            return MooColumnSetMetadataLibrary.createText2TextMetadata();
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Ignores the port and the inputs, so every output port gets an identical text-to-text column
     * set.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createText2TextMetadata();
    }

    @Override
    protected void validateParameters() {
        // Parent checks come first, so a failure there is reported before any missing idColumn or
        // columnName. The two local checks then run in that order and stop at the first empty
        // value.
        super.validateParameters();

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
