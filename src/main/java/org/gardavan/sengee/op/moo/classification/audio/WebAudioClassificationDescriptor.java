/*
 * Describes a web-based audio classification node on top of the shared web descriptor base. The
 * declared column set of a port follows the prefix of its flow data type: data stream or
 * classification stream columns, with the base class handling other types. The output schema is
 * fixed to classification stream columns. No parameter validation is added here.
 */
package org.gardavan.sengee.op.moo.classification.audio;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The basic class to describe web pipeline of audio classification.
 */
public abstract class WebAudioClassificationDescriptor extends
		AbstractMooWebDescriptor {

	public WebAudioClassificationDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public WebAudioClassificationDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// Matching is by case-sensitive prefix, so "/classification/stream/x" maps to
		// classification columns and unmatched types go to the superclass.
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
	 * Takes no account of which port is given; every call builds the same classification stream
	 * column set.
	 */
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createStreamClassificationMetadata();
	}

}
