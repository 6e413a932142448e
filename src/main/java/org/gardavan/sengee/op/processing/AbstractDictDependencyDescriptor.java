/*
 * Base for operator descriptors that depend on a dictionary file. readParameters copies the
 * dictFile and charset parameters into fields, and validateParameters then rejects an empty
 * dictFile. validateParameters must run after readParameters, because before that dictFile is
 * still null and isEmpty would throw a NullPointerException.
 */
package org.gardavan.sengee.op.processing;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractDictDependencyDescriptor extends
		AbstractOperatorDescriptor {
	public static final String PARAM_DICT_FILE = "dictFile";
	public static final String PARAM_CHARSET = "charset";
	protected String dictFile;
	protected String charset;

	public AbstractDictDependencyDescriptor(
			FlowNodeMetadata flowNodeMetadata, FlowNode parent,
			CompilationContext compilationContext) {
		super(flowNodeMetadata, parent,compilationContext);
	}

	public AbstractDictDependencyDescriptor(String id, FlowNode parent,
			CompilationContext compilationContext) {
		super(id, parent,compilationContext);
	}

	protected void readParameters() {
		// An absent dictFile reads as the empty string, which validateParameters turns into the
		// required-parameter error rather than a null.
		dictFile = parameters.getParameterValue(PARAM_DICT_FILE, "");
		// charset falls back to utf-8 when it is not given, and nothing in this class checks it.
		charset = parameters.getParameterValue(PARAM_CHARSET, "utf-8");
	}
	
	protected void validateParameters() {
		if(dictFile.isEmpty()){
			throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
					"00000002.msg", alias, PARAM_DICT_FILE));
		}
	}
}
