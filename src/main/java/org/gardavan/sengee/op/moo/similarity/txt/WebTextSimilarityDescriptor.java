/*
 * Abstract base for web-backed text similarity nodes: it requires non-empty srcColumn and
 * dstColumn parameters and builds text similarity column sets whose score column is named by
 * getSimColumn. Ports typed under /similarity/txt and all output ports use that column set, and
 * other port types go to the parent class. Unlike the image similarity descriptor, it has no data
 * stream branch.
 */
package org.gardavan.sengee.op.moo.similarity.txt;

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

public abstract class WebTextSimilarityDescriptor extends
        AbstractMooWebDescriptor {

    public WebTextSimilarityDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextSimilarityDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // This is a prefix match, so a type such as /similarity/txt/pair also takes this branch.
        if (flowPort.getFlowDataType().startsWith("/similarity/txt")) {
            return MooColumnSetMetadataLibrary.createTextSimilarityMetadata(getSimColumn());
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Overridable score column name, prob by default. The port metadata and the output metadata
     * both use it, so the two stay in step.
     */
    protected String getSimColumn() {
        return "prob";
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextSimilarityMetadata(getSimColumn());
    }

    @Override
    protected void validateParameters() {
        // Parent validation runs first. Then srcColumn and dstColumn are checked in that order, so
        // when both are empty only srcColumn is reported.
        super.validateParameters();

        String srcColumn = this.parameters.getParameterValue("srcColumn", "");
        if (srcColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"srcColumn"}));
        }

        srcColumn = this.parameters.getParameterValue("dstColumn", "");
        if (srcColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"dstColumn"}));
        }

    }

}
