/*
 * Declares the output schema and parameter checks for a text classification node built on the web
 * descriptor base. Ports typed under "/classification/txt" and every port given to
 * compileCsmOfOutputPort get the shared text classification metadata, while other ports fall
 * through to the base class. validateParameters runs the base checks, then requires a non-empty
 * idColumn and columnName, throwing OperationRuntimeException with a localized message for the
 * first one that is missing.
 */
package org.gardavan.sengee.op.moo.classification.txt;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebTextClassificationDescriptor extends AbstractMooWebDescriptor {

	public WebTextClassificationDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public WebTextClassificationDescriptor(String id, FlowNode parent,
                                           FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// This is a prefix test on the flow data type; ports that do not match keep the base class
		// metadata.
		if (flowPort.getFlowDataType().startsWith("/classification/txt")) {
			return MooColumnSetMetadataLibrary
					.createTextClassificationMetadata();
		} else {
			return super.getPortDeclaredColumnSetMetadata(flowPort);
		}
	}

	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return MooColumnSetMetadataLibrary.createTextClassificationMetadata();
	}

	@Override
	protected void validateParameters() {
		super.validateParameters();

		// The "" default makes an absent parameter fail just like a blank one, and the message
		// names the parameter alongside the node alias.
		String idColumn = parameters.getParameterValue("idColumn", "");
		if (idColumn.isEmpty()) {
			String errMsg = OperatorsI18nMessageResource.format(
					"00000002.msg", alias, new Object[]{"idColumn"});
			throw new OperationRuntimeException(errMsg);
		}

		String contentColumn = parameters.getParameterValue("columnName", "");
		if (contentColumn.isEmpty()) {
			String errMsg = OperatorsI18nMessageResource.format(
					"00000002.msg", alias, new Object[]{"columnName"});
			throw new OperationRuntimeException(errMsg);
		}
	}
}
