/*
 * Abstract Python-template descriptor base that adds checks after the superclass validation: a
 * model name must be present and the product count must not be negative. The checks run in that
 * order and the first failure throws, so later ones are skipped. Both constructors only forward to
 * the superclass.
 */
package org.gardavan.sengee.op.moo;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.processing.AbstractPythonTemplateDescriptor;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractPteGeneratorDescriptor
        extends AbstractPythonTemplateDescriptor {

    public AbstractPteGeneratorDescriptor(FlowNodeMetadata flowNodeMetadata,
                                          FlowNode parent,
                                          CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractPteGeneratorDescriptor(String id, FlowNode parent,
                                          FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected void validateParameters() {
        // Superclass checks run first, so their errors take precedence over the ones below.
        super.validateParameters();

        String modelName = (String) parameters.getParameterValue(
                MooParamConstants.PARAM_MODEL_NAME, null);
        // A null result means the parameter is absent; an empty string is not rejected.
        if (null == modelName) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            new Object[]{MooParamConstants.PARAM_MODEL_NAME}));
        }
        // An absent product count defaults to 1, which passes; zero is allowed and only values
        // below zero fail, e.g. -1 throws while 0 and 3 pass.
        int productCount = parameters.getParameterValueAsInt(
                MooParamConstants.PARAM_PRODUCT_COUNT, 1);
        if (productCount < 0) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{MooParamConstants.PARAM_PRODUCT_COUNT}));
        }
    }
}
