/*
 * Builds a tree of output column mapping entries from a nested group-parameter configuration, then
 * uses it both to compute output rows and to describe them as column metadata. Each entry is
 * either a leaf holding an expression and a storage type built by the convertor, or a group whose
 * children are loaded recursively from a childColumns group. bind hands entity names to every
 * top-level entry once, calc evaluates each entry against one input row, and toColumnSetMetadata
 * walks the same tree to produce nested column metadata.
 */
package org.gardavan.sengee.datax.mapper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datatype.StorageTypeConvertor;
import org.gardavan.sengee.datax.util.ExpressionFactory;

public class OutputColumnsMapper<T> implements Serializable {
	public static final String PARAM_COL_MAPPINGS = "colMappings";
	public static final String PARAM_COL_MAPPING_ENTRY = "mappingEntry";
	public static final String PARAM_COL_NAME = "colName";
	public static final String PARAM_COL_TYPE = "colType";
	public static final String PARAM_COL_EXPR = "colExpr";
	public static final String PARAM_CHD_COLS = "childColumns";

	protected StorageTypeConvertor<T> storageTypeConvertor;

	protected List<OutputColumnMappingEntry<T>> columnMappingEntries;

	/**
	 * Guards bind so entries are bound only once; later calls, even with different entity names,
	 * are ignored.
	 */
	protected boolean binded = false;

	public OutputColumnsMapper(GroupParameter groupParameter,
			StorageTypeConvertor<T> storageTypeConvertor) throws MoqlException {
		Validate.notNull(groupParameter, "groupParameter is null!");
		Validate.notNull(storageTypeConvertor, "storageTypeConvertor is null!");
		this.storageTypeConvertor = storageTypeConvertor;
		// Loading runs in the constructor, so a malformed configuration makes construction fail
		// with IllegalArgumentException or MoqlException.
		this.columnMappingEntries = loadMappingEntries(groupParameter);

	}

	protected List<OutputColumnMappingEntry<T>> loadMappingEntries(
			GroupParameter childParameter) throws MoqlException {
		List<OutputColumnMappingEntry<T>> mappingEntries = new LinkedList<OutputColumnMappingEntry<T>>();
		// Every child of the group must itself be a GroupParameter or loading aborts; groups with
		// any name other than mappingEntry are skipped.
		for (Parameterization parameterization : childParameter.getParameters()) {
			if (!(parameterization instanceof GroupParameter)) {
				throw new IllegalArgumentException(
						"Unsupport tableparameter!");
			}
			GroupParameter entryParameter = (GroupParameter)parameterization;
			if (!entryParameter.getName().equals(
					PARAM_COL_MAPPING_ENTRY)) {
				continue;
			}
			OutputColumnMappingEntry<T> mappingEntry = loadMappingEntry(entryParameter);
			// A null entry, one with neither an expression nor childColumns, ends loading here, so
			// it and every later sibling are dropped, not just this one.
			if (mappingEntry == null) {
				break;
			}
			mappingEntries.add(mappingEntry);
		}
		return mappingEntries;
	}

	protected OutputColumnMappingEntry<T> loadMappingEntry(GroupParameter entryParameter)
			throws MoqlException {
		String colName = entryParameter
				.getParameterValue(PARAM_COL_NAME);
		String colType = entryParameter
				.getParameterValue(PARAM_COL_TYPE, DataTypeName.Struct.name());
		String expression = entryParameter.getParameterValue(
				PARAM_COL_EXPR, null);
		// An expression makes this a leaf entry whose type string is turned into storage type T;
		// any childColumns on the same entry are then not read.
		if (expression != null) {
			T dataType = storageTypeConvertor.buildStorageType(colType);
			return new OutputColumnMappingEntry<T>(colName,
					dataType, ExpressionFactory.createExpression(expression),
					storageTypeConvertor);
		}
		// A childColumns parameter, when present, is cast to GroupParameter and its entries are
		// loaded with the same rules, recursively.
		GroupParameter childParameter = (GroupParameter)entryParameter.getParameter(PARAM_CHD_COLS);
		if (childParameter == null) {
			return null;
		}

		List<OutputColumnMappingEntry<T>> mappingEntries = loadMappingEntries(childParameter);
		return new OutputColumnMappingEntry<T>(colName,
				mappingEntries, storageTypeConvertor);
	}

	public void bind(String[] entityNames) {
		if (binded) {
			return;
		}
		for (OutputColumnMappingEntry entry : columnMappingEntries) {
			entry.bind(entityNames);
		}
		binded = true;
	}

	public boolean isBinded() {
		return binded;
	}

	public Object[] calc(Object[] data) {
		// One output slot per top-level entry, in configuration order: with three entries, ret[0]
		// comes from the first entry and ret[2] from the third.
		Object[] ret = new Object[columnMappingEntries.size()];
		int i = 0;
		for (OutputColumnMappingEntry mappingEntry : columnMappingEntries) {
			ret[i++] = mappingEntry.calc(data);
		}
		return ret;
	}

	public ColumnSetMetadata toColumnSetMetadata(String name) {
		GeneralColumnSetMetadata metadata = new GeneralColumnSetMetadata(name);
		for (OutputColumnMappingEntry columnMappingEntry : columnMappingEntries) {
			metadata.addColumn(createColumnMetadata(columnMappingEntry,
					storageTypeConvertor));
		}
		return metadata;
	}

	protected ColumnMetadata createColumnMetadata(
			OutputColumnMappingEntry<T> columnMappingEntry,
			StorageTypeConvertor<T> storageTypeConvertor) {
		ColumnMetadata columnMetadata = new GeneralColumnMetadata(
				columnMappingEntry.getName());
		// A null data type leaves the column without a type; child columns are still added below.
		if (columnMappingEntry.getDataType() != null) {
			if (columnMappingEntry.getDataType() instanceof DataType) {
				columnMetadata.setType((DataType) columnMappingEntry
						.getDataType());
			} else {
				// When T is not already a DataType, the original storage type is kept under the
				// sourceDataType tag, which casts it to Serializable, and the column type comes
				// from the convertor's mapping.
				columnMetadata.addTag("sourceDataType",
						(Serializable) columnMappingEntry.getDataType());
				columnMetadata.setType(storageTypeConvertor
						.mapping2DataType(columnMappingEntry.getDataType()));
			}
		}
		// Recursing over child entries gives a metadata tree with the same shape as the mapping
		// tree.
		for (OutputColumnMappingEntry<T> childMappingEntry : columnMappingEntry
				.getChildMappingEntries()) {
			columnMetadata
					.addChildColumn(createColumnMetadata(childMappingEntry,
							storageTypeConvertor));
		}
		return columnMetadata;
	}

	public List<OutputColumnMappingEntry<T>> getColumnMappingEntries() {
		return columnMappingEntries;
	}

	public StorageTypeConvertor<T> getStorageTypeConvertor() {
		return storageTypeConvertor;
	}
}
