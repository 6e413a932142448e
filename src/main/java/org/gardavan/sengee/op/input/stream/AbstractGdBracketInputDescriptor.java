/*
 * Bracket input descriptor that gives stream-info column metadata to the output ports it creates
 * and to ports typed "/streamInfo", and leaves other ports to the parent class.
 */
package org.gardavan.sengee.op.input.stream;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractGdBracketInputDescriptor extends AbstractBracketInputDescriptor {

	public AbstractGdBracketInputDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	/**
	 * The port argument is ignored, so every output port built here gets the same stream-info
	 * layout.
	 */
	protected ColumnSetMetadata createOutputPortMetadata(FlowPort flowPort) {
		return ColumnSetMetadataLibrary.createStreamInfoMetadata();
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// This is an exact, case-sensitive string match, and any other data type falls through to
		// the inherited lookup.
		if (flowPort.getFlowDataType().equals("/streamInfo")) {
			return ColumnSetMetadataLibrary.createStreamInfoMetadata();
		}
		return super.getPortDeclaredColumnSetMetadata(flowPort);
	}
}
