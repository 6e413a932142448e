/*
 * Abstract descriptor base whose parameter check runs the inherited auth-settings validation and
 * then requires a model name. Both constructors only forward to the superclass.
 */
package org.gardavan.sengee.op.moo;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.processing.AbstractWebDescriptor;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractMooWebDescriptor extends AbstractWebDescriptor {

    public AbstractMooWebDescriptor(FlowNodeMetadata flowNodeMetadata,
        FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractMooWebDescriptor(String id, FlowNode parent,
        FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    protected void validateParameters() {
        // Auth settings are checked before the model name, so an auth failure is the one reported
        // when both are wrong.
        validateAuthSettings();
        String modelName = (String) parameters.getParameterValue(
            MooParamConstants.PARAM_MODEL_NAME, null);
        // Only absence fails, since a missing parameter yields the null default; an empty string
        // passes. The error text comes from a message key, the node alias and the parameter name.
        if (null == modelName) {
            throw new OperationRuntimeException(
                OperatorsI18nMessageResource.format("00000002.msg", alias,
                    new Object[]{MooParamConstants.PARAM_MODEL_NAME}));
        }
    }
}
