/*
 * Holds the target path and append flag of a file output node. readParameters must run before
 * validateParameters, which rejects an empty filePath with message 00000002.msg naming the node
 * alias and the filePath parameter.
 */
package org.gardavan.sengee.op.output.bytes;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.FileListDescriptor;

public abstract class AbstractFileOutputDescriptor extends
	AbstractBytesOutputDescriptor implements FileListDescriptor {
    public static final String PARAM_FILE_PATH = "filePath";
    public static final String PARAM_APPEND_MODE = "appendMode";

    protected String filePath;
    protected boolean appendMode = false;

    public AbstractFileOutputDescriptor(FlowNodeMetadata flowNodeMetadata,
	    FlowNode parent, CompilationContext compilationContext) {
	super(flowNodeMetadata, parent, compilationContext);
    }

    protected void readParameters() {
	// A missing filePath reads as an empty string so that validateParameters can report it, and a
	// missing appendMode reads as false.
	filePath = parameters.getParameterValue(PARAM_FILE_PATH, "");
	appendMode = parameters.getParameterValueAsBoolean(PARAM_APPEND_MODE,
		false);
    }

    protected void validateParameters() {
	// If readParameters has not run, filePath is still null and this call throws
	// NullPointerException.
	if (filePath.isEmpty()) {
	    throw new OperationRuntimeException(
		    OperatorsI18nMessageResource.format("00000002.msg", alias,
			    PARAM_FILE_PATH));
	}
    }
}
