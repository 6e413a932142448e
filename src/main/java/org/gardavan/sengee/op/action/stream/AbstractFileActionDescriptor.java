/*
 * Base for file action operator descriptors: it checks that the action and source path column
 * parameters are set, and gives ports whose flow data type is "/behavior" behavior column
 * metadata. The compiled metadata for such ports includes any extra columns a subclass returns
 * from getExtendedColumnMetadatas. Other ports compile to no metadata, while their declared
 * metadata comes from the parent descriptor.
 */
package org.gardavan.sengee.op.action.stream;

import java.util.List;

import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractFileActionDescriptor
		extends
		AbstractOperatorDescriptor {

	public static final String PARAM_ACTION = "action";

	public static final String PARAM_SRC_PATH_COLUMN = "srcPathColumn";

	public static final String PARAM_DST_PATH_COLUMN = "dstPathColumn";

	public AbstractFileActionDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public AbstractFileActionDescriptor(String id, FlowNode parent,
			CompilationContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		if (flowPort.getFlowDataType().equals("/behavior")) {
			return ColumnSetMetadataLibrary
					.createBehaviorMetadata(getExtendedColumnMetadatas());
		}
		return null;
	}

	/**
	 * Subclass hook for extra columns in the compiled behavior metadata; the default returns null,
	 * the same argument the declared behavior metadata is always built with.
	 */
	protected List<ColumnMetadata> getExtendedColumnMetadatas() {
		return null;
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		if (flowPort.getFlowDataType().equals("/behavior")) {
			// The declared behavior metadata is built without the subclass's extended columns,
			// unlike the compiled one from compileCsmOfOutputPort.
			return ColumnSetMetadataLibrary.createBehaviorMetadata(null);
		} else {
			return super.getPortDeclaredColumnSetMetadata(flowPort);
		}
	}

	@Override
	protected void validateParameters() {
		// action
		String action = parameters.getParameterValue(PARAM_ACTION, "");
		// A missing parameter reads as an empty string, so absent and blank values fail alike,
		// each with the same message naming the parameter.
		if (action.isEmpty()) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000002.msg", alias,
							PARAM_ACTION));
		}

		// The source path column is required for every action, whichever one is named.
		String srcPath = parameters.getParameterValue(PARAM_SRC_PATH_COLUMN, "");
		if (srcPath.isEmpty()) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000002.msg", alias,
							PARAM_SRC_PATH_COLUMN));
		}

		String dstPath = parameters.getParameterValue(PARAM_DST_PATH_COLUMN, "");
		if ((action.equals(FileActions.COPY)
				|| action.equals(FileActions.MOVE)) && dstPath.isEmpty()) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000002.msg", alias,
							PARAM_DST_PATH_COLUMN));
		}
	}
}
