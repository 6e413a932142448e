/*
 * Describes an image classification pipeline node on top of the shared pipeline descriptor base. A
 * port's declared column set is chosen by the prefix of its flow data type, and unmatched types go
 * to the base class. Output ports get classification stream columns. Validation runs the base
 * parameter checks and then requires top_k to be at least 1.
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
 * The basic class to describe pipeline of image classification.
 */
public abstract class PteImageClassificationDescriptor extends
		AbstractPtePipelineDescriptor {

	public PteImageClassificationDescriptor(
			FlowNodeMetadata flowNodeMetadata, FlowNode parent,
			CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public PteImageClassificationDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// The data stream prefix is tested first; a type matching neither prefix keeps whatever
		// the superclass declares.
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
	 * The port argument is unused, so the result is the same classification stream column set for
	 * every port.
	 */
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createStreamClassificationMetadata();
	}

	@Override
	protected void validateParameters() {
		// Base validation runs first, so its errors take precedence over the top_k error.
		super.validateParameters();
		// An unset top_k takes the default 1 and passes; an explicit 0 or negative value throws,
		// with "top_k" passed as the message argument.
		int topK = parameters.getParameterValueAsInt("top_k", 1);
		if (topK < 1) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000003.msg", alias,
							new Object[] { "top_k" }));
		}
	}
}
