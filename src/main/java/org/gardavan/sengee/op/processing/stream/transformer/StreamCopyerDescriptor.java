/*
 * Describes a stream operator with one optional input port, limited to a single connection, and
 * one optional output port, both carrying data streams. Its only parameter group is empty. The
 * parent descriptor does all construction. Each port's output column metadata comes from a shared
 * library call, without looking at the input.
 */
package org.gardavan.sengee.op.processing.stream.transformer;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.op.processing.AbstractStreamProcessorDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * The annotation registers the operator. Port names and the /dataStream type here must match what
 * connected nodes expect.
 */
@OpDefiner(name = "StreamCopyer",
		type = "Input",
		version = "1.0",
		portrait = "",
		computionFramework = "sengee",
		tags = @TagPair(name = "opCats", value = "trans"),
		inputPorts = {
				@Port(
						name = "streamIn",
						flowDataType = "/dataStream",
						connectionLimit = 1,
						option=true
				)
		},
		outputPorts = {
				@Port(
						name = "streamOut",
						flowDataType = "/dataStream",
						option=true
				)
		},
		parameters = "<parameters>" +
				"<parametergroup name=\"general\"" +
				" c_Alias=\"一般\"" +
				" c_Compox=\"sightx-tab\">" +
				"</parametergroup>" +
				"</parameters>",
		compoxes = {

		}
)
public class StreamCopyerDescriptor extends AbstractStreamProcessorDescriptor {

	public StreamCopyerDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	// No parameters are declared, so there is nothing to read.
	@Override
	protected void readParameters() {
	}

	// The result ignores flowPort and any upstream columns. Each call returns the library's
	// generic data-stream metadata.
	@Override
	protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
		return ColumnSetMetadataLibrary.createDataStreamMetadata();
	}

	// There are no parameters, so validation never fails.
	@Override
	public void validateParameters() {
	}

}
