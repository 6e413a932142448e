/*
 * Shared base for column-processing operator descriptors. readParameters copies the columnName of
 * each row in the columnSet table parameter into the columns list, in row order.
 * validateParameters then requires that list to be non-empty and free of duplicates. The remaining
 * helpers serve subclasses: getInputColumnSetMetadata resolves the metadata arriving at the first
 * input port, and the two type checks throw an OperationRuntimeException naming the column when
 * its type does not fit.
 */
package org.gardavan.sengee.op.processing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;

public abstract class AbstractProcessingDescriptor extends
		AbstractOperatorDescriptor {
	public static final String PARAM_COLUMN_SET = "columnSet";
	public static final String PARAM_COLUMN_NAME = "columnName";
	/**
	 * Column names in table-row order, filled by readParameters; the field stays null until that
	 * runs, so validateParameters depends on being called after it.
	 */
	protected List<String> columns;

	public AbstractProcessingDescriptor(
			FlowNodeMetadata flowNodeMetadata, FlowNode parent,
			CompilationContext compilationContext) {
		super(flowNodeMetadata, parent,compilationContext);
	}

	public AbstractProcessingDescriptor(String id, FlowNode parent,
			CompilationContext compilationContext) {
		super(id, parent,compilationContext);
	}

	protected ColumnSetMetadata getInputColumnSetMetadata() {
		// Only the first port in the input-port iteration is consulted, and any further input
		// ports are ignored.
		FlowPort inputPort = this.inputPorts.iterator().next();
		ColumnSetMetadata columnSetMetadata = columnSetMetadataMap
				.get(inputPort.getName());
		// When no compiled metadata exists for that port name, this falls back to metadata built
		// from the port's declared flow data type.
		if (columnSetMetadata == null) {
			columnSetMetadata = new GeneralColumnSetMetadata(
					inputPort.getFlowDataType());
		}
		// Wraps the result in a new GeneralColumnSetMetadata, so callers always receive that
		// concrete type, whatever implementation the map held.
		return new GeneralColumnSetMetadata(columnSetMetadata);
	}

	protected TableParameter getColumnSetParameter() {
		// The cast throws ClassCastException if columnSet is some other parameter kind.
		return (TableParameter) this.parameters.getParameter(PARAM_COLUMN_SET);
	}

	protected void validateNumericType(ColumnMetadata columnMetadata) {
		if (!SengeeColumnSetMetadataUtils.isNumeric(columnMetadata)) {
			throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
					"01001101.msg", alias, columnMetadata.getName()));
		}
	}

	protected void validateNorminalType(ColumnMetadata columnMetadata) {
		// Nominal columns pass, and so do INTEGER_TYPE and LONG_TYPE columns even when they are
		// not nominal; a double column, for example, is rejected.
		if (!SengeeColumnSetMetadataUtils.isNominal(columnMetadata)
				&& columnMetadata.getType() != DataTypeUtils.INTEGER_TYPE
				&& columnMetadata.getType() != DataTypeUtils.LONG_TYPE) {
			throw new OperationRuntimeException(OperatorsI18nMessageResource.format(
					"01001102.msg", alias, columnMetadata.getName()));
		}
	}

	protected void readParameters() {
		TableParameter columnSetParameter = getColumnSetParameter();
		this.columns = new ArrayList<String>(columnSetParameter.getParameters()
				.size());
		for (RowParameter rowParameter : columnSetParameter.getParameters()) {
			this.columns.add(rowParameter
					.getParameterValue(PARAM_COLUMN_NAME));
		}
	}

	protected void validateParameters() {
		// Unlike the type checks, these two failures throw IllegalArgumentException rather than
		// OperationRuntimeException.
		if (this.columns.size() == 0) {
			throw new IllegalArgumentException(OperatorsI18nMessageResource.format(
					"00000002.msg", alias, PARAM_COLUMN_SET));
		}

		Set<String> columnSet = new HashSet<String>();
		for (String column : this.columns) {
			// Set.add returns false on a repeat, so columns [a, b, a] fail on the second a, and
			// the message names that column.
			if (!columnSet.add(column)) {
				throw new IllegalArgumentException(OperatorsI18nMessageResource.format(
						"00000102.msg", alias, column));
			}
		}
	}
}
