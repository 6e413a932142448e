/*
 * Describes a web-based image classification node on top of the shared web descriptor base. A
 * port's declared column set depends on the prefix of its flow data type: data stream columns,
 * classification stream columns, or the base class's choice otherwise. Output ports always get
 * classification stream columns, and no extra parameter checks are made here.
 */
package org.gardavan.sengee.op.moo.classification.img;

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
 * The basic class to describe web pipeline of image classification.
 */
public abstract class WebImageClassificationDescriptor extends
		AbstractMooWebDescriptor {

	public WebImageClassificationDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public WebImageClassificationDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// The prefixes are tested in order and case-sensitively, and any type matching neither is
		// left to the superclass.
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
	 * The port argument plays no part, so each call returns the same classification stream column
	 * set.
	 */
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createStreamClassificationMetadata();
	}

}
