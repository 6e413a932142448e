/*
 * Declares the output schema and parameter checks for a token classification node built on the
 * pipeline descriptor base. readParameters loads flattenMode, idColumn and textColumn into fields,
 * and the schema and validation methods read those fields, so it has to run before them. With
 * flattenMode on, "/token" ports and compileCsmOfOutputPort yield the fixed token metadata. With
 * it off, they yield compact token metadata derived from the input columns and textColumn.
 * idColumn is required only in flatten mode, while columnName is checked in both modes.
 */
package org.gardavan.sengee.op.moo.classification.txt;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteTokenClassificationDescriptor extends
		AbstractPtePipelineDescriptor {

	/**
	 * Starts true, which matches the default readParameters uses when the flattenMode parameter is
	 * not set.
	 */
	protected boolean flattenMode = true;

	/**
	 * Null until readParameters runs, after which it holds "" when the parameter is absent.
	 */
	protected String idColumn;

	protected String textColumn;

	public PteTokenClassificationDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public PteTokenClassificationDescriptor(String id, FlowNode parent,
                                            FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// Only ports whose flow data type begins with "/token" are shaped by flattenMode; all
		// other ports defer to the base class.
		if (flowPort.getFlowDataType().startsWith("/token")) {
			if (flattenMode) {
				return MooColumnSetMetadataLibrary.createTokenMetadata();
			} else {
				return MooColumnSetMetadataLibrary
						.createCompactTokensMetadata(
								getInputColumnSetMetadata(), textColumn);
			}
		} else {
			return super.getPortDeclaredColumnSetMetadata(flowPort);
		}
	}

	/**
	 * Never returns null: when the base reports no metadata for a null port, a new
	 * GeneralColumnSetMetadata over "/" is returned, so createCompactTokensMetadata always
	 * receives an object.
	 */
	protected ColumnSetMetadata getInputColumnSetMetadata() {
		ColumnSetMetadata columnSetMetadata = getPortColumnSetMetadata(null);
		if (columnSetMetadata == null) {
			return new GeneralColumnSetMetadata("/");
		}
		return columnSetMetadata;
	}

	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		if (flattenMode) {
			return MooColumnSetMetadataLibrary.createTokenMetadata();
		} else {
			return MooColumnSetMetadataLibrary
					.createCompactTokensMetadata(getInputColumnSetMetadata(),
							textColumn);
		}
	}

	protected void readParameters() {
		flattenMode = parameters.getParameterValueAsBoolean("flattenMode", true);
		idColumn = parameters.getParameterValue("idColumn", "");
		textColumn = parameters.getParameterValue("columnName", "");
	}

	@Override
	protected void validateParameters() {
		super.validateParameters();

		// In non-flattened mode an empty idColumn is allowed; for example, flattenMode=false with
		// only columnName set passes validation.
		if (flattenMode){
			if (idColumn.isEmpty()) {
				String errMsg = OperatorsI18nMessageResource.format(
						"00000002.msg", alias, new Object[]{"idColumn"});
				throw new OperationRuntimeException(errMsg);
			}
		}

		if (textColumn.isEmpty()) {
			String errMsg = OperatorsI18nMessageResource.format(
					"00000002.msg", alias, new Object[]{"columnName"});
			throw new OperationRuntimeException(errMsg);
		}
	}
}
