/*
 * Describes conversation operators built on the Python template base. Text generation ports and
 * output ports get the text generation output layout. After the inherited checks, validation
 * requires a model name and bounds temperature and repetition_penalty, failing fast with an
 * operation error that names the offending parameter.
 */
package org.gardavan.sengee.op.moo.conversation;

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

public abstract class PteConversationDescriptor
        extends AbstractPythonTemplateDescriptor {
    public PteConversationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteConversationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Only types beginning with /textGen are mapped here; all others use the inherited lookup.
        if (flowPort.getFlowDataType().startsWith("/textGen")) {
            return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Ignores the port and always returns the text generation layout.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // modelName has no default, so an unset value is reported under a different message key
        // than the range checks below.
        String modelName = parameters.getParameterValue("modelName", null);
        if (modelName == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            new Object[]{"modelName"}));
        }
        // temperature repetition_penalty
        float fv = parameters.getParameterValueAsFloat("temperature", 1.0F);
        // Open interval: temperature must be strictly above 0 and below 100, so 0 and 100 both
        // fail while the default 1.0 passes; the negated test also rejects NaN.
        if (!(fv > 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"temperature"}));
        }
        // Zero is allowed here and is the default, while 100 is rejected.
        fv = parameters.getParameterValueAsFloat("repetition_penalty",
                0.0F);
        if (!(fv >= 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"repetition_penalty"}));
        }
    }
}
