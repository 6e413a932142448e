/*
 * Describes an image analyzation pipeline node on top of the shared pipeline descriptor base. The
 * declared column set of a port is chosen by the prefix of its flow data type, and the base class
 * decides for any other type. Output ports get the stream analyzation columns, and parameter
 * validation adds a required labels check after the base checks.
 */
package org.gardavan.sengee.op.moo.analyzation.img;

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
 * The basic class to describe pipeline of image analyzation.
 */
public abstract class PteImageAnalyzationDescriptor extends
		AbstractPtePipelineDescriptor {

	public PteImageAnalyzationDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public PteImageAnalyzationDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// The prefix match is case-sensitive, so "/dataStream/raw" gets the generic data stream
		// columns, while "/DataStream" falls through to the base class.
		if (flowPort.getFlowDataType().startsWith("/dataStream")) {
			return ColumnSetMetadataLibrary.createDataStreamMetadata();
		} else if (flowPort.getFlowDataType().startsWith(
				"/analyzation/stream")) {
			return MooColumnSetMetadataLibrary.createStreamAnalyzationMetadata();
		}

		return super.getPortDeclaredColumnSetMetadata(flowPort);
	}

	/**
	 * The port argument is never read, so every port passed in gets a newly built stream
	 * analyzation column set.
	 */
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createStreamAnalyzationMetadata();
	}

	@Override
	protected void validateParameters() {
		// The base checks run first, so their failures surface before the labels check below.
		super.validateParameters();
		// An unset labels value takes the empty default and fails, and so does an explicit empty
		// string; a value of only spaces is not empty and passes.
		String v = parameters.getParameterValue("labels", "");
		if (v.isEmpty()) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000003.msg", alias,
							new Object[] { "labels" }));
		}
	}	
}
