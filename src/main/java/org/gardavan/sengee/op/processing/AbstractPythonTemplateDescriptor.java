/*
 * Base for descriptors driven by a Python fragment parameter: validateParameters reads the
 * fragment, defaulting to empty, and throws the required-parameter error when it is empty.
 */
package org.gardavan.sengee.op.processing;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractPythonTemplateDescriptor extends AbstractOperatorDescriptor {
	/**
	 * Aliases SengeeConstants.PARAM_PYTHON_FRAGMENT, so subclasses can name the parameter through
	 * this class.
	 */
	public static final String PARAM_PYTHON_FRAGMENT = SengeeConstants.PARAM_PYTHON_FRAGMENT;

	public AbstractPythonTemplateDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	/**
	 * This constructor takes a FlowContext, where the other one takes a CompilationContext.
	 */
	public AbstractPythonTemplateDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	protected void validateParameters() {
		String value = parameters.getParameterValue(PARAM_PYTHON_FRAGMENT, "");
		// Only emptiness is tested, so a fragment made of whitespace passes.
		if (value.isEmpty()) {
			throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
					"00000002.msg", alias, PARAM_PYTHON_FRAGMENT));
		}
	}
}
