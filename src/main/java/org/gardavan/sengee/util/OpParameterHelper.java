/*
 * Static helpers that turn operator configuration parameters into runtime values. They flatten
 * column metadata into dotted name-to-type maps, find and flatten tab groups, split
 * comma-separated lists into numeric arrays, and parse parameter text into expression operands.
 * Operand readers parse through ExpressionFactory, and a bare name that is not a known column is
 * re-parsed as a quoted string literal. The checked reader works out the value's source type from
 * the column map or the declared data type, then uses convertable against the expected type and
 * may rewrite the parameter's value in place.
 */
package org.gardavan.sengee.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.variable.SingleVariable;
import org.gardavan.sengee.datax.util.ExpressionFactory;

public abstract class OpParameterHelper {

	/**
	 * Control property key; a child whose value for it equals COMPOX_TAB is a tab group that
	 * stripOffTabParameter flattens.
	 */
	public static final String CTRL_PARAM_COMPOX = "c_Compox";

	public static String COMPOX_TAB = "sightx-tab";

	public static String CTRL_ALIAS = "c_Alias";

	public static String CTRL_VAR_TYPE = "c_VarType";

	public static String CTRL_OPTION = "c_Option";

	/**
	 * Tab name that getGeneralTab looks up through getParameterTab.
	 */
	public static String PARAM_TAB_GENERAL = "general";

	public static String PARAM_TAB_COLUMNSET = "columnSet";

	public static Map<String, DataType> toColumnTypeMap(ColumnSetMetadata columnSetMetadata) {
		Map<String, DataType> columnTypeMap = new HashMap<String, DataType>();
		// The empty prefix keeps top-level column names bare, with no leading dot.
		toColumnTypeMap("", columnSetMetadata.getColumns(), columnTypeMap);
		return columnTypeMap;
	}

	/**
	 * Recursive, so a column "addr" with child "city" adds keys "addr" and "addr.city"; a repeated
	 * full name overwrites the earlier entry, and a null prefix is treated like an empty one.
	 */
	public static void toColumnTypeMap(String prefix, List<ColumnMetadata> columnMetadatas,
			Map<String, DataType> columnTypeMap) {
		for (ColumnMetadata columnMetadata : columnMetadatas) {
			String name = columnMetadata.getName();
			if (prefix != null && !prefix.isEmpty()) {
				name = String.format("%s.%s", prefix, columnMetadata.getName());
			}

			columnTypeMap.put(name, columnMetadata.getType());

			if (columnMetadata.getChildColumns() != null) {
				toColumnTypeMap(name, columnMetadata.getChildColumns(), columnTypeMap);
			}
		}
	}

	/**
	 * Any source converts to string; numeric destinations accept numeric or object sources, so
	 * LONG to INTEGER is true while STRING to DOUBLE is false; boolean accepts only boolean; any
	 * other destination needs the same instance or an equal type.
	 */
	public static boolean convertable(DataType srcType, DataType dstType) {
		if (dstType == DataTypeUtils.STRING_TYPE) {
			return true;
		} else if (dstType == DataTypeUtils.INTEGER_TYPE || dstType == DataTypeUtils.LONG_TYPE
				|| dstType == DataTypeUtils.FLOAT_TYPE || dstType == DataTypeUtils.DOUBLE_TYPE) {
			if (srcType == DataTypeUtils.INTEGER_TYPE || srcType == DataTypeUtils.LONG_TYPE
					|| srcType == DataTypeUtils.FLOAT_TYPE || srcType == DataTypeUtils.DOUBLE_TYPE
					|| srcType == DataTypeUtils.OBJECT_TYPE) {
				return true;
			} else {
				return false;
			}
		} else if (dstType == DataTypeUtils.BOOLEAN_TYPE) {
			if (srcType == DataTypeUtils.BOOLEAN_TYPE) {
				return true;
			} else {
				return false;
			}
		} else {
			if (srcType == dstType) {
				return true;
			} else {
				return srcType.equals(dstType);
			}
		}
	}

	/**
	 * Every child is cast to GroupParameter, so a non-group child met before the match throws
	 * ClassCastException; the first matching name wins, and no match throws
	 * IllegalArgumentException.
	 */
	public static GroupParameter getParameterTab(GroupParameter parameters, String name) {
		for (Parameterization parameterization : parameters.getParameters()) {
			GroupParameter tabParameter = (GroupParameter) parameterization;
			if (tabParameter.getName().equals(name)) {
				return tabParameter;
			}
		}
		throw new IllegalArgumentException(String.format("There is no parameter tab named '%s'!", name));
	}

	public static GroupParameter getGeneralTab(GroupParameter parameters) {
		return getParameterTab(parameters, PARAM_TAB_GENERAL);
	}

	/**
	 * Replaces each tab-marked child by its own children, in order and one level deep, so
	 * [tabA{x,y}, z] becomes [x, y, z]; tabs nested inside a tab stay as they are.
	 */
	public static void stripOffTabParameter(GroupParameter groupParameter) {
		if (groupParameter == null) {
			return;
		}

		// Results are gathered in a separate list so the group's child list is not changed while
		// it is being iterated; it is cleared and refilled only afterwards.
		List<Parameterization> params = new LinkedList<Parameterization>();
		for (Parameterization parameterization : groupParameter.getParameters()) {
			String compox = parameterization.getCtrlProperty(CTRL_PARAM_COMPOX);
			if (compox != null && compox.equals(COMPOX_TAB)) {
				params.addAll(((GroupParameter) parameterization).getParameters());
			} else {
				params.add(parameterization);
			}
		}

		groupParameter.getParameters().clear();
		groupParameter.getParameters().addAll(params);
	}

	/**
	 * Every child must be a TableParameter; results are keyed by table name, and a repeated name
	 * overwrites the earlier table's values.
	 */
	public static Map<String, Map<String, Object>> readDefaultInputsValues(GroupParameter defaultInputsValuesParameter) {
		Map<String, Map<String, Object>> defaultInputsValues = new HashMap<String, Map<String, Object>>();

		for (Parameterization parameterization : defaultInputsValuesParameter.getParameters()) {
			TableParameter defaultInputValuesParameter = (TableParameter) parameterization;
			Map<String, Object> defaultInputValues = readDefaultInputValues(defaultInputValuesParameter);

			defaultInputsValues.put(defaultInputValuesParameter.getName(), defaultInputValues);
		}

		return defaultInputsValues;
	}

	/**
	 * Each row's columnValue text is parsed and evaluated against a new, empty EntityMap, so the
	 * expression has no entity values to draw on; a repeated columnName keeps the last row's
	 * value.
	 */
	public static Map<String, Object> readDefaultInputValues(TableParameter defaultInputValuesParameter) {
		Map<String, Object> defaultInputValues = new HashMap<String, Object>();

		EntityMap entityMap = new EntityMapImpl();

		for (RowParameter rowParameter : defaultInputValuesParameter.getParameters()) {
			String column = rowParameter.getParameterValue("columnName");
			String value = rowParameter.getParameterValue("columnValue");

			try {
				Operand operand = ExpressionFactory.createExpression(value);
				defaultInputValues.put(column, operand.operate(entityMap));
			} catch (MoqlException e) {
				// A parse failure stops the whole read and reports the offending text.
				throw new IllegalArgumentException(String.format("The operand '%s' build failed!", value), e);
			}
		}

		return defaultInputValues;
	}

	/**
	 * Trims, drops one trailing comma, trims again and splits; "1, 2,3, " gives ["1", " 2", "3"]
	 * with pieces left untrimmed, "a,,b" keeps an empty middle piece, and blank text gives an
	 * empty array.
	 */
	public static String[] readStringArray(Parameter parameter) {
		String text = parameter.getValue();
		text = text.trim();

		if (!text.isEmpty() && text.charAt(text.length() - 1) == ',') {
			text = text.substring(0, text.length() - 1);
		}
		text = text.trim();

		if (text.isEmpty()) {
			return new String[0];
		} else {
			return text.split(",");
		}
	}

	/**
	 * Double.valueOf ignores surrounding whitespace, so "1, 2" parses here, but an empty piece
	 * throws NumberFormatException.
	 */
	public static double[] readDoubleArray(Parameter parameter) {
		String[] segs = readStringArray(parameter);

		double[] ary = new double[segs.length];

		for (int i = 0; i < segs.length; i++) {
			ary[i] = Double.valueOf(segs[i]);
		}

		return ary;
	}

	public static float[] readFloatArray(Parameter parameter) {
		String[] segs = readStringArray(parameter);

		float[] ary = new float[segs.length];

		for (int i = 0; i < segs.length; i++) {
			ary[i] = Float.valueOf(segs[i]);
		}

		return ary;
	}

	/**
	 * Long.valueOf does not trim, so " 2" from "1, 2" throws NumberFormatException; the same holds
	 * for readIntArray.
	 */
	public static long[] readLongArray(Parameter parameter) {
		String[] segs = readStringArray(parameter);

		long[] ary = new long[segs.length];

		for (int i = 0; i < segs.length; i++) {
			ary[i] = Long.valueOf(segs[i]);
		}

		return ary;
	}

	public static int[] readIntArray(Parameter parameter) {
		String[] segs = readStringArray(parameter);

		int[] ary = new int[segs.length];

		for (int i = 0; i < segs.length; i++) {
			ary[i] = Integer.valueOf(segs[i]);
		}

		return ary;
	}

	/**
	 * With no metadata, every bare variable name becomes a string literal.
	 */
	public static Operand readOperandParameter(Parameter parameter) {
		return readOperandParameter(parameter, null);
	}

	/**
	 * Returns null for a null value; a parsed bare name stays a variable only when the metadata
	 * has that column, so "price" with a price column stays a variable, while "USD" without one
	 * becomes 'USD'.
	 */
	public static Operand readOperandParameter(Parameter parameter, ColumnSetMetadata columnSetMetadata) {
		String value = parameter.getValue();
		try {
			if (value == null) {
				return null;
			}

			Operand operand = ExpressionFactory.createExpression(value);
			if (operand instanceof SingleVariable) {
				if (columnSetMetadata != null) {
					int index = columnSetMetadata.getColumnIndex(operand.getName());
					if (index == -1) {
						value = String.format("'%s'", operand.getName());
						operand = ExpressionFactory.createExpression(value);
					}
				} else {
					value = String.format("'%s'", operand.getName());
					operand = ExpressionFactory.createExpression(value);
				}
			}

			return operand;
		} catch (MoqlException e) {
			// If the re-parse of the quoted form fails, the message shows the quoted text, not the
			// raw value.
			throw new IllegalArgumentException(String.format("The operand '%s' build failed!", value), e);
		}
	}

	/**
	 * A child that is not a Parameter throws an IllegalArgumentException with no message; null
	 * operands are still stored under their parameter names.
	 */
	public static Map<String, Operand> readOperandParameter(GroupParameter groupParameter,
			ColumnSetMetadata columnSetMetadata) {
		Map<String, Operand> operandParamMap = new HashMap<String, Operand>();

		for (Parameterization parameterization : groupParameter.getParameters()) {
			if (!(parameterization instanceof Parameter)) {
				throw new IllegalArgumentException();
			}
			Parameter parameter = (Parameter) parameterization;
			Operand operand = readOperandParameter(parameter, columnSetMetadata);
			operandParamMap.put(parameter.getName(), operand);
		}

		return operandParamMap;
	}

	public static Map<String, Operand> readOperandParameter(GroupParameter groupParameter) {
		return readOperandParameter(groupParameter, null);
	}

	public static Object readOperandParameterDefaultValue(Parameter parameter) {
		String value = parameter.getDefaultValue();
		DataTypeName type = parameter.getDataType();

		if (value == null) {
			return null;
		}

		// The default text is converted by the parameter's declared data type.
		return DataTypeUtils.createObject(value, type, null);
	}

	/**
	 * Parameters without a default still get an entry, mapped to null.
	 */
	public static Map<String, Object> readOperandParameterDefaultValues(GroupParameter groupParameter) {
		Map<String, Object> defaultValues = new HashMap<String, Object>();

		for (Parameterization parameterization : groupParameter.getParameters()) {
			if (!(parameterization instanceof Parameter)) {
				throw new IllegalArgumentException();
			}
			Parameter parameter = (Parameter) parameterization;
			defaultValues.put(parameter.getName(), readOperandParameterDefaultValue(parameter));
		}

		return defaultValues;
	}

	/**
	 * Source type comes from columnTypeMap when the raw value is exactly a column key; otherwise
	 * it comes from the declared type, with string used when the type is missing or String.
	 */
	public static Operand readAndCheckOperandParameter(Parameter parameter, Map<String, DataType> columnTypeMap,
			DataType expectedType) {
		Operand operand;
		DataType dataType;

		String value = parameter.getValue();
		if (value == null) {
			return null;
		}

		dataType = columnTypeMap.get(parameter.getValue());

		if (dataType != null) {
			try {
				operand = ExpressionFactory.createExpression(value);
			} catch (MoqlException e) {
				throw new IllegalArgumentException(String.format("The operand '%s' build failed!", value), e);
			}
		} else {
			// The unchecked reader called below has no metadata, so a bare name here becomes a
			// string literal.
			if (parameter.getDataType() != null && parameter.getDataType() != DataTypeName.String) {
				dataType = DataTypeUtils.createDataType(parameter.getDataType(), null, null);
			} else {
				dataType = DataTypeUtils.STRING_TYPE;

				// Changes the parameter itself, so later reads see the quoted form: abc becomes
				// 'abc', an empty value becomes '', and 'abc' is left as is.
				if (value.isEmpty() || value.charAt(0) != '\'') {
					parameter.setValue(String.format("'%s'", value));
				}
			}

			operand = OpParameterHelper.readOperandParameter(parameter);
		}

		// Falls back to the c_DataType control property, whose name must match a DataTypeName
		// constant or valueOf throws; without it the target is string, which convertable accepts
		// from any source.
		if (expectedType == null) {
			String typeName = parameter.getCtrlProperty("c_DataType");
			if (typeName != null) {
				DataTypeName dataTypeName = DataTypeName.valueOf(typeName);
				expectedType = DataTypeUtils.createDataType(dataTypeName, null, null);
			} else {
				expectedType = DataTypeUtils.STRING_TYPE;
			}
		}

		// For example, a declared Boolean value checked against an expected Integer type fails
		// here.
		if (!OpParameterHelper.convertable(dataType, expectedType)) {
			throw new IllegalArgumentException(String.format(
					"The parameter '%s' couldn't translate data type from '%s' to '%s'!", parameter.getName(),
					dataType, expectedType));
		}

		return operand;
	}

	/**
	 * expectedTypeMap may be null, leaving each parameter to its own fallback; parameters with
	 * null values are left out of the result.
	 */
	public static Map<String, Operand> readAndCheckOperandParameter(GroupParameter groupParameter,
			Map<String, DataType> columnTypeMap, Map<String, DataType> expectedTypeMap) {
		Map<String, Operand> operandParamMap = new HashMap<String, Operand>();

		for (Parameterization parameterization : groupParameter.getParameters()) {
			DataType expectedType;
			Operand operand;

			if (!(parameterization instanceof Parameter)) {
				throw new IllegalArgumentException();
			}

			Parameter parameter = (Parameter) parameterization;
			expectedType = null;
			if (expectedTypeMap != null) {
				expectedType = expectedTypeMap.get(parameter.getName());
			}
			operand = OpParameterHelper.readAndCheckOperandParameter(parameter, columnTypeMap, expectedType);
			if (operand == null) {
				continue;
			}

			operandParamMap.put(parameter.getName(), operand);
		}

		return operandParamMap;
	}
}
