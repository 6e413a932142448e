/*
 * Declares a processing op with one optional data-stream input port, one optional data-stream
 * output port and an empty "general" parameter group. Parameter reading and validation do nothing.
 * Every port's column set metadata comes from the shared data-stream library, so the output schema
 * never depends on the input.
 */
package org.gardavan.sengee.op.processing.txt.recognizer;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.op.processing.AbstractProcessingDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

@OpDefiner(name = "FileTypeRecognizer", type = "Processing", version =
		"1.0", portrait = "", computionFramework = "sengee", tags = {
		@TagPair(name = "opCats", value = "recognizer,stream")},
		inputPorts = {@Port(name = "streamIn", flowDataType = "/dataStream",
				option = true)}, outputPorts = {@Port(name = "streamOut",
		flowDataType = "/dataStream", option = true)},
		parameters = "<parameters><parametergroup name=\"general\" " +
				"c_Alias=\"一般\" c_Compox=\"sightx-tab\"></parametergroup></parameters>",
		compoxes = {})
public class FileTypeRecognizerDescriptor
		extends AbstractProcessingDescriptor {
	public FileTypeRecognizerDescriptor(FlowNodeMetadata fnm,
										FlowNode parentNode,
										CompilationContext compilationContext) {
		super(fnm, parentNode, compilationContext);
	}


	// Left empty because the only parameter group declares no parameters to read.
	@Override
	protected void readParameters() {

	}

	// Nothing to check, since readParameters stores no values.
	@Override
	protected void validateParameters() {

	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort<PlRowSet> flowPort) {
		// Input and output ports alike are declared as a generic data stream.
		return ColumnSetMetadataLibrary.createDataStreamMetadata();
	}

	@Override
	protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> outputPort) {
		// The compiled output ignores outputPort and upstream columns, so it matches the declared
		// stream shape.
		return ColumnSetMetadataLibrary.createDataStreamMetadata();
	}
}
