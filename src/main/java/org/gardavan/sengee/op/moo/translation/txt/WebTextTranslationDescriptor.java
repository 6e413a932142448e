/*
 * Abstract text-to-text translation descriptor built on AbstractMooWebDescriptor. It keeps the
 * same metadata and validation rules as its pipeline counterpart. Output ports, and ports whose
 * flow data type starts with "/translation/txt", resolve to the text-to-text column metadata;
 * other ports use the superclass. After the parent's validation, idColumn and columnName must both
 * be non-empty.
 */
package org.gardavan.sengee.op.moo.translation.txt;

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

public abstract class WebTextTranslationDescriptor extends
        AbstractMooWebDescriptor {

    public WebTextTranslationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextTranslationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> port) {
        // startsWith matches any type with this prefix, so "/translation/txtx" takes this branch
        // as well.
        if (port.getFlowDataType().startsWith("/translation/txt")) {
            return MooColumnSetMetadataLibrary.createText2TextMetadata();
        } else {
            return super.getPortDeclaredColumnSetMetadata(port);
        }
    }

    /**
     * Every output port gets text-to-text metadata, whatever its flow data type.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> port) {
        return MooColumnSetMetadataLibrary.createText2TextMetadata();
    }

    protected void validateParameters() {
        super.validateParameters();
        // Because the default is "", an absent parameter and an empty parameter fail the same way.
        // idColumn is checked before columnName, so the first empty one stops validation.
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
