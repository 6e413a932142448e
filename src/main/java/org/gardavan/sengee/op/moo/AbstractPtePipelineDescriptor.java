/*
 * Abstract Python-template descriptor base that adds checks after the superclass validation. A
 * model name is required, and a framework, when one is given, must be "pt" or "tf". Device numbers
 * below -1 are rejected. The checks run in that order and the first failure throws an
 * OperationRuntimeException built from a message key, the alias and the offending parameter name.
 */
package org.gardavan.sengee.op.moo;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.processing.AbstractPythonTemplateDescriptor;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractPtePipelineDescriptor
        extends AbstractPythonTemplateDescriptor {

    public AbstractPtePipelineDescriptor(FlowNodeMetadata flowNodeMetadata,
                                         FlowNode parent,
                                         CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractPtePipelineDescriptor(String id, FlowNode parent,
                                         FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();

        String modelName = (String) parameters.getParameterValue(
                MooParamConstants.PARAM_MODEL_NAME, null);
        // Only a null model name fails; an empty string passes.
        if (null == modelName) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            new Object[]{MooParamConstants.PARAM_MODEL_NAME}));
        }
        String framework = (String) parameters.getParameterValue(
                MooParamConstants.PARAM_FRAMEWORK, null);
        // Framework is optional: null skips the check, but any other value must equal "pt" or "tf"
        // exactly, case included, so "PT" or an empty string fails.
        if (null != framework && !framework.equals("pt")
                && !framework.equals("tf")) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{MooParamConstants.PARAM_FRAMEWORK}));
        }
        // An absent device defaults to -1, which is the lowest accepted value; -1, 0 and 2 pass,
        // while -2 fails.
        int device = parameters.getParameterValueAsInt(
                MooParamConstants.PARAM_DEVICE, -1);
        if (device < -1) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{MooParamConstants.PARAM_DEVICE}));
        }
    }
}
