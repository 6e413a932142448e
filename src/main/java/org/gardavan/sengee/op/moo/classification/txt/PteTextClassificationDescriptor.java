/*
 * Declares the output schema and parameter checks for a text classification node built on the
 * pipeline descriptor base. Ports whose flow data type begins with "/classification/txt" get the
 * shared text classification column metadata, as does every port passed to compileCsmOfOutputPort.
 * Every other port keeps the base class answer. validateParameters runs the base checks first,
 * then requires a non-empty idColumn, a non-empty columnName and a top_k of at least 1, throwing
 * OperationRuntimeException on the first check that fails.
 */
package org.gardavan.sengee.op.moo.classification.txt;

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

public abstract class PteTextClassificationDescriptor extends AbstractPtePipelineDescriptor {

	public PteTextClassificationDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public PteTextClassificationDescriptor(String id, FlowNode parent,
                                           FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// This is a prefix match, so a type such as "/classification/txt/x" also gets the fixed
		// metadata.
		if (flowPort.getFlowDataType().startsWith("/classification/txt")) {
			return MooColumnSetMetadataLibrary
					.createTextClassificationMetadata();
		} else {
			return super.getPortDeclaredColumnSetMetadata(flowPort);
		}
	}

	/**
	 * flowPort is ignored: every output port compiles to the same metadata that text
	 * classification ports declare.
	 */
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createTextClassificationMetadata();
	}

	@Override
	protected void validateParameters() {
		super.validateParameters();

		// A missing parameter reads as "", so absent and blank values fail alike, and the message
		// is formatted with the node alias and the parameter name.
		String idColumn = parameters.getParameterValue("idColumn", "");
		if (idColumn.isEmpty()) {
			String errMsg = OperatorsI18nMessageResource.format(
					"00000002.msg", alias, new Object[]{"idColumn"});
			throw new OperationRuntimeException(errMsg);
		}

		String contentColumn = parameters.getParameterValue("columnName", "");
		if (contentColumn.isEmpty()) {
			String errMsg = OperatorsI18nMessageResource.format(
					"00000002.msg", alias, new Object[]{"columnName"});
			throw new OperationRuntimeException(errMsg);
		}

		// An absent top_k defaults to 1 and passes, while 0 or any negative value is rejected
		// under its own message key.
		int topK = parameters.getParameterValueAsInt("top_k", 1);
		if (topK < 1) {
			String errMsg = OperatorsI18nMessageResource.format(
					"00000003.msg", alias, new Object[]{"top_k"});
			throw new OperationRuntimeException(errMsg);
		}
	}
}
