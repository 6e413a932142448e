/*
 * Describes a zero-shot image classification pipeline node on top of the shared pipeline
 * descriptor base. The declared column set of a port is picked from the prefix of its flow data
 * type, with the base class covering other types. Every output port gets classification stream
 * columns. Validation adds a minimum of 1 for top_k after the base parameter checks.
 */
package org.gardavan.sengee.op.moo.classification.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The basic class to describe pipeline of zero-shot image classification.
 */
public abstract class PteZeroShotImageClassificationDescriptor extends
		AbstractPtePipelineDescriptor {

	public PteZeroShotImageClassificationDescriptor(
			FlowNodeMetadata flowNodeMetadata, FlowNode parent,
			CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public PteZeroShotImageClassificationDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// Case-sensitive prefix tests decide the schema; for example "/classification/stream"
		// yields classification columns and "/image" falls back to the superclass.
		if (flowPort.getFlowDataType().startsWith("/dataStream")) {
			return ColumnSetMetadataLibrary.createDataStreamMetadata();
		} else if (flowPort.getFlowDataType().startsWith(
				"/classification/stream")) {
			return MooColumnSetMetadataLibrary
					.createStreamClassificationMetadata();
		}

		return super.getPortDeclaredColumnSetMetadata(flowPort);
	}

	/**
	 * Ignores the port it receives and always returns a new classification stream column set.
	 */
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createStreamClassificationMetadata();
	}

	@Override
	protected void validateParameters() {
		// The superclass checks must pass before top_k is examined.
		super.validateParameters();
		// With top_k unset the default of 1 passes; any explicit value under 1, such as 0, raises
		// the error naming "top_k".
		int topK = parameters.getParameterValueAsInt("top_k", 1);
		if (topK < 1) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000003.msg", alias,
							new Object[] { "top_k" }));
		}
	}
}
