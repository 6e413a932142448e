/*
 * Abstract text-to-text translation descriptor built on AbstractPtePipelineDescriptor. Output
 * ports, and ports whose flow data type falls under "/translation/txt", get the text-to-text
 * column metadata from MooColumnSetMetadataLibrary; other ports use the parent's metadata.
 * Validation runs the parent's checks first and then requires idColumn and columnName.
 */
package org.gardavan.sengee.op.moo.translation.txt;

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

public abstract class PteTextTranslationDescriptor extends
        AbstractPtePipelineDescriptor {

    public PteTextTranslationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteTextTranslationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> port) {
        // This is a plain prefix test, so both "/translation/txt/zh" and "/translation/txtx" take
        // this branch.
        if (port.getFlowDataType().startsWith("/translation/txt")) {
            return MooColumnSetMetadataLibrary.createText2TextMetadata();
        } else {
            return super.getPortDeclaredColumnSetMetadata(port);
        }
    }

    /**
     * No port type is checked here, so every output port compiles to text-to-text metadata.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> port) {
        return MooColumnSetMetadataLibrary.createText2TextMetadata();
    }

    protected void validateParameters() {
        super.validateParameters();
        // The default is "", so a missing value and an empty value both fail. idColumn is checked
        // first, so if both parameters are empty only idColumn is reported.
        String v = parameters.getParameterValue("idColumn", "");
        if (v.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            new Object[] { "idColumn" }));
        }

        v = parameters.getParameterValue("columnName", "");
        if (v.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            new Object[] { "columnName" }));
        }
    }

}
