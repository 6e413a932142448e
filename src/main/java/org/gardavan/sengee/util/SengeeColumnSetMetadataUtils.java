/*
 * Classifies and annotates column metadata. Columns are picked by exact DataType instance or by
 * name. A weight and a MindaType are stored as tags on each ColumnMetadata; when a tag is absent,
 * the getters fall back to a weight of 1 or to a MindaType derived from the DataType. Column types
 * can also be inferred from rows of text fields: each field is typed, the types seen per column
 * are gathered into sets, and each set is reduced to one type. Other helpers build column sets
 * (numbered columns, one "unit" column, or columns from a table parameter's head) and decide
 * whether one flow port may feed another.
 */
package org.gardavan.sengee.util;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.datatype.MindaType;
import org.gardavan.txtx.time.TimeExtractor;
import org.gardavan.txtx.time.TimeSegment;

public abstract class SengeeColumnSetMetadataUtils {
	// sengee weight tag
	public static String T_COL_WEIGHT = "col.weight";
	// sengee data type
	public static String T_COL_MINDA_TYPE = "col.mindaType";

	/**
	 * Membership is tested with == in inTypes, so a column counts as numeric only when its type is
	 * one of these same constant instances.
	 */
	private static DataType[] numericTypes = { DataTypeUtils.INTEGER_TYPE,
			DataTypeUtils.LONG_TYPE, DataTypeUtils.FLOAT_TYPE,
			DataTypeUtils.DOUBLE_TYPE };
	private static DataType[] integerTypes = { DataTypeUtils.INTEGER_TYPE,
			DataTypeUtils.LONG_TYPE };
	private static DataType[] floatTypes = { DataTypeUtils.FLOAT_TYPE,
			DataTypeUtils.DOUBLE_TYPE };
	private static DataTypeName[] coordinateTypeNames = { DataTypeName.Datetime };
	/**
	 * Unlike the DataType arrays above, these lists are matched by DataTypeName, so any type
	 * carrying that name qualifies whatever its other details.
	 */
	private static DataTypeName[] nominalTypeNames = { DataTypeName.Boolean,
			DataTypeName.String };
	private static DataTypeName[] otherTypeNames = { DataTypeName.Null,
			DataTypeName.Array, DataTypeName.Binary, DataTypeName.Map,
			DataTypeName.Object, DataTypeName.Struct };

	public static List<ColumnMetadata> getNumberColumns(
			ColumnSetMetadata columnSetMetadata) {
		return getColumnsByTypes(columnSetMetadata, numericTypes);
	}

	public static List<ColumnMetadata> getIntegerColumns(
			ColumnSetMetadata columnSetMetadata) {
		return getColumnsByTypes(columnSetMetadata, integerTypes);
	}

	public static List<ColumnMetadata> getFloatColumns(
			ColumnSetMetadata columnSetMetadata) {
		return getColumnsByTypes(columnSetMetadata, floatTypes);
	}

	/**
	 * Walks the columns in the set's own order and returns a new list, which is empty when no
	 * column's type is one of dataTypes.
	 */
	public static List<ColumnMetadata> getColumnsByTypes(
			ColumnSetMetadata columnSetMetadata, DataType[] dataTypes) {
		List<ColumnMetadata> columnMetadatas = new LinkedList<ColumnMetadata>();
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
			if (inTypes(columnMetadata.getType(), dataTypes)) {
				columnMetadatas.add(columnMetadata);
			}
		}
		return columnMetadatas;
	}

	/**
	 * Each column is added at most once and in column order, even if its name appears several
	 * times in names; the order of names has no effect.
	 */
	public static List<ColumnMetadata> getColumnsByNames(
			ColumnSetMetadata columnSetMetadata, String[] names) {
		List<ColumnMetadata> columnMetadatas = new LinkedList<ColumnMetadata>();
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
			if (inNames(columnMetadata.getName(), names)) {
				columnMetadatas.add(columnMetadata);
			}
		}
		return columnMetadatas;
	}

	protected static boolean inNames(String columnName, String[] names) {
		for (int i = 0; i < names.length;i++ ) {
			if (names[i].equals(columnName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Array positions follow the iteration order of getColumns, so index i here matches index i in
	 * getColumnsWeights and getColumnsMindaTypes.
	 */
	public static DataType[] getDataTypes(ColumnSetMetadata columnSetMetadata) {
		DataType[] dataTypes = new DataType[columnSetMetadata.getColumns()
				.size()];
		int i = 0;
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
			dataTypes[i++] = columnMetadata.getType();
		}
		return dataTypes;
	}

	protected static boolean inTypes(DataType dataType, DataType[] dataTypes) {
		for (int i = 0; i < dataTypes.length;i++ ) {
			if (dataTypes[i] == dataType) {
				return true;
			}
		}
		return false;
	}

	protected static boolean inTypes(DataTypeName dataTypeName,
			DataTypeName[] dataTypeNames) {
		for (int i = 0; i < dataTypeNames.length;i++ ) {
			if (dataTypeNames[i]== dataTypeName) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Zero and negative weights are rejected before the tag is touched. The value is boxed to a
	 * Double, which is the type getWeight casts the tag back to.
	 */
	public static void setWeight(ColumnMetadata columnMetadata, double weight) {
		if (weight <= 0) {
			throw new IllegalArgumentException("Weight should be more than 0!");
		}
		columnMetadata.addTag(T_COL_WEIGHT, weight);
	}

	/**
	 * A column without a weight tag weighs 1, so untouched columns count equally with each other.
	 */
	public static double getWeight(ColumnMetadata columnMetadata) {
		Double s = (Double) columnMetadata.getTag(T_COL_WEIGHT);
		if (s != null) {
			return s.doubleValue();
		} else {
			return 1;
		}
	}

	/**
	 * Same fallback as getWeight, inlined; for example, three columns where only the middle one is
	 * tagged 2.5 give {1, 2.5, 1}.
	 */
	public static double[] getColumnsWeights(
			ColumnSetMetadata columnSetMetadata) {
		double[] weights = new double[columnSetMetadata.getColumns().size()];
		int i = 0;
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
			Double w = (Double) columnMetadata.getTag(T_COL_WEIGHT);
			if (w != null) {
				weights[i++] = w.doubleValue();
			} else {
				weights[i++] = 1;
			}
		}
		return weights;
	}

	/**
	 * The result is aligned with the columns argument, not with the set's column order; each name
	 * is looked up through getColumnWeight.
	 */
	public static double[] getColumnsWeights(
			ColumnSetMetadata columnSetMetadata, String[] columns) {
		double[] weights = new double[columns.length];
		for (int i = 0; i < columns.length; i++) {
			weights[i] = getColumnWeight(columnSetMetadata, columns[i]);
		}
		return weights;
	}

	public static double getColumnWeight(ColumnSetMetadata columnSetMetadata,
			String columnName) {
		ColumnMetadata columnMetadata = columnSetMetadata.getColumn(columnName);
		return getWeight(columnMetadata);
	}

	public static double getColumnWeight(ColumnSetMetadata columnSetMetadata,
			int index) {
		ColumnMetadata columnMetadata = columnSetMetadata.getColumn(index);
		return getWeight(columnMetadata);
	}

	/**
	 * Checks run in this order: numeric by instance identity, then nominal and coordinate by type
	 * name. For example, DOUBLE_TYPE gives NUMERIC, a Boolean- or String-named type gives NOMINAL,
	 * a Datetime-named type gives COORDINATE, and an Array type falls through to OTHER.
	 */
	public static MindaType toMindaType(DataType dataType) {
		if (inTypes(dataType,numericTypes)) {
			return MindaType.NUMERIC;
		} else if (inTypes(dataType.getName(), nominalTypeNames)) {
			return MindaType.NOMINAL;
		} else if (inTypes(dataType.getName(), coordinateTypeNames)) {
			return MindaType.COORDINATE;
		} else {
			return MindaType.OTHER;
		}
	}

	public static void setColumnMindaType(ColumnMetadata columnMetadata,
			MindaType mindaType) {
		Validate.notNull(mindaType, "mindaType is null!");
		columnMetadata.addTag(T_COL_MINDA_TYPE, mindaType);
	}

	/**
	 * An explicit tag set through setColumnMindaType overrides the type derived from the column's
	 * DataType.
	 */
	public static MindaType getColumnMindaType(ColumnMetadata columnMetadata) {
		MindaType mindaType = (MindaType) columnMetadata
				.getTag(T_COL_MINDA_TYPE);
		if (mindaType != null) {
			return mindaType;
		} else {
			return toMindaType(columnMetadata.getType());
		}
	}

	public static MindaType[] getColumnsMindaTypes(
			ColumnSetMetadata columnSetMetadata) {
		MindaType[] mindaTypes = new MindaType[columnSetMetadata.getColumns()
				.size()];
		int i = 0;
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
			mindaTypes[i++] = getColumnMindaType(columnMetadata);
		}
		return mindaTypes;
	}

	public static MindaType[] getColumnsMindaTypes(
			ColumnSetMetadata columnSetMetadata, String[] columns) {
		MindaType[] mindaTypes = new MindaType[columns.length];
		for (int i = 0; i < columns.length; i++) {
			mindaTypes[i] = getColumnMindaType(columnSetMetadata, columns[i]);
		}
		return mindaTypes;
	}

	public static MindaType getColumnMindaType(
			ColumnSetMetadata columnSetMetadata, String columnName) {
		ColumnMetadata columnMetadata = columnSetMetadata.getColumn(columnName);
		return getColumnMindaType(columnMetadata);
	}

	public static MindaType getColumnMindaType(
			ColumnSetMetadata columnSetMetadata, int index) {
		ColumnMetadata columnMetadata = columnSetMetadata.getColumn(index);
		return getColumnMindaType(columnMetadata);
	}

	public static boolean isNumeric(DataType dataType) {
		return inTypes(dataType, numericTypes);
	}

	public static boolean isNominal(DataType dataType) {
		return inTypes(dataType.getName(), nominalTypeNames);
	}

	public static boolean isCoordinate(DataType dataType) {
		return inTypes(dataType.getName(), coordinateTypeNames);
	}

	/**
	 * As in getColumnMindaType, a tag wins even when it disagrees with the DataType; for example,
	 * a LONG column tagged NOMINAL returns false here.
	 */
	public static boolean isNumeric(ColumnMetadata columnMetadata) {
		MindaType mindaType = (MindaType) columnMetadata
				.getTag(T_COL_MINDA_TYPE);
		if (mindaType != null) {
			return mindaType.equals(MindaType.NUMERIC);
		} else {
			return inTypes(columnMetadata.getType(), numericTypes);
		}
	}

	public static boolean isNominal(ColumnMetadata columnMetadata) {
		MindaType mindaType = (MindaType) columnMetadata
				.getTag(T_COL_MINDA_TYPE);
		if (mindaType != null) {
			return mindaType.equals(MindaType.NOMINAL);
		} else {
			return inTypes(columnMetadata.getType().getName(), nominalTypeNames);
		}
	}

	public static boolean isCoordinate(ColumnMetadata columnMetadata) {
		MindaType mindaType = (MindaType) columnMetadata
				.getTag(T_COL_MINDA_TYPE);
		if (mindaType != null) {
			return mindaType.equals(MindaType.COORDINATE);
		} else {
			return inTypes(columnMetadata.getType().getName(), coordinateTypeNames);
		}
	}

	/**
	 * Column names are the prefix followed by a 1-based counter, so columnCount 3 yields prefix1,
	 * prefix2 and prefix3. Every column gets the same defaultDataType, and a count of zero or less
	 * yields an empty set.
	 */
	public static ColumnSetMetadata createColumnSetMetadata(String name,
			int columnCount, DataType defaultDataType) {
		ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(name);
		for (int i = 0; i < columnCount; i++) {
			ColumnMetadata columnMetadata = new GeneralColumnMetadata(
					String.format("%s%d",
							SengeeConstants.COLUMN_NAME_PREFIX, i + 1));
			columnMetadata.setType(defaultDataType);
			columnSetMetadata.addColumn(columnMetadata);
		}
		return columnSetMetadata;
	}

	/**
	 * The first row fixes the number of columns, so no row may have more fields than it, and the
	 * list must not be empty. Empty or untypable fields add nothing to a column's set. For
	 * example, a column whose fields type as INTEGER, DOUBLE and empty ends with {INTEGER,
	 * DOUBLE}, which the reduction below turns into DOUBLE.
	 */
	public static DataType[] analyzeDataTypes(List<Collection<String>> dataList) {
		Set<DataType>[] dataTypeSets = createDataTypeSets(dataList.get(0));
		for (Collection<String> data : dataList) {
			DataType[] dataTypes = analyzeDataTypes(data);
			for (int i = 0; i <dataTypes.length ;i++) {
				if (dataTypes[i] != null) {
					dataTypeSets[i].add(dataTypes[i]);
				}
			}
		}
		return analyzeDataTypes(dataTypeSets);
	}

	protected static Set<DataType>[] createDataTypeSets(Collection<String> segs) {
		@SuppressWarnings("unchecked")
		Set<DataType>[] dataTypeSets = new Set[segs.size()];
		for (int i = 0; i < segs.size(); i++) {
			dataTypeSets[i] = new HashSet<DataType>();
		}
		return dataTypeSets;
	}

	/**
	 * The index advances in every branch, so position i always matches the i-th field; a field
	 * that is null, empty or untypable leaves null at its position.
	 */
	protected static DataType[] analyzeDataTypes(Collection<String> fields) {
		DataType[] dataTypes = new DataType[fields.size()];
		int i = 0;
		for (String field : fields) {
			if (field == null || field.isEmpty()) {
				i++;
				continue;
			}

			DataType dataType = analyzeDataType(field);
			if (dataType == null) {
				i++;
				continue;
			}
			dataTypes[i++] = dataType;
		}
		return dataTypes;
	}

	/**
	 * A value first typed as STRING becomes TIMESTAMP only if TimeExtractor finds exactly one time
	 * segment in it; zero or several segments leave it STRING.
	 */
	protected static DataType analyzeDataType(String data) {
		DataType dataType = DataTypeUtils.getType(data);
		if (dataType == DataTypeUtils.STRING_TYPE) {
			List<TimeSegment> timeSegments = TimeExtractor.extract(data);
			if (timeSegments.size() == 1) {
				return DataTypeUtils.TIMESTAMP_TYPE;
			}
		}
		return dataType;
	}

	protected static DataType[] analyzeDataTypes(Set<DataType>[] dataTypeSet) {
		DataType[] dataTypes = new DataType[dataTypeSet.length];
		for (int i = 0; i <dataTypeSet.length ;i++) {
			dataTypes[i] = analyzeDataType(dataTypeSet[i]);
		}
		return dataTypes;
	}

	/**
	 * A column with no typed values becomes STRING, and a single type is kept as is. When types
	 * are mixed, any STRING, BOOLEAN or TIMESTAMP forces STRING; otherwise the widest numeric type
	 * wins. For example, {INTEGER, LONG} gives LONG, {FLOAT, DOUBLE} gives DOUBLE, and {LONG,
	 * TIMESTAMP} gives STRING.
	 */
	protected static DataType analyzeDataType(Set<DataType> dataTypeSet) {
		if (dataTypeSet.size() == 0) {
			return DataTypeUtils.STRING_TYPE;
		}
		if (dataTypeSet.size() == 1) {
			return dataTypeSet.iterator().next();
		}

		if (dataTypeSet.contains(DataTypeUtils.STRING_TYPE)
				|| dataTypeSet.contains(DataTypeUtils.BOOLEAN_TYPE)
				|| dataTypeSet.contains(DataTypeUtils.TIMESTAMP_TYPE)) {
			return DataTypeUtils.STRING_TYPE;
		} else {
			if (dataTypeSet.contains(DataTypeUtils.DOUBLE_TYPE)) {
				return DataTypeUtils.DOUBLE_TYPE;
			} else if (dataTypeSet.contains(DataTypeUtils.FLOAT_TYPE)) {
				return DataTypeUtils.FLOAT_TYPE;
			} else if (dataTypeSet.contains(DataTypeUtils.LONG_TYPE)) {
				return DataTypeUtils.LONG_TYPE;
			} else {
				return DataTypeUtils.STRING_TYPE;
			}
		}
	}

	/**
	 * The checks run from cheapest to costliest: root target, then a string prefix test on the
	 * flow data types, and only then the column metadata comparison. For example, "/a/b" flowing
	 * into "/a" passes the second check.
	 */
	public static boolean isConnectable(FlowPort fromPort,
			ColumnSetMetadata fromColumnSetMetadata, FlowPort toPort,
			ColumnSetMetadata toColumnSetMetadata) {
		// 接收者的数据类型为根类型"/"时，接受任何数据
		if (toPort.getFlowDataType().equals("/")) {
			return true;
		}

		// 如果是这种情况，相当于非元数据控制了，直接判断符合就可以
		if (fromPort.getFlowDataType().startsWith(toPort.getFlowDataType())) {
			return true;
		}

		// 判断fromPort.ColumnSetMetadata是否包含toPort.ColumnSetMetadata
		return ColumnSetMetadataUtils.isSubSet(toColumnSetMetadata,
				fromColumnSetMetadata);
	}

	/**
	 * Builds a set named "/" plus the parameter name, with one column per parameter of the
	 * vertical head, in head order. The column's type comes from the "c_DataType" control
	 * property: a missing value gives a String type, and a value that looks Base64-encoded is
	 * decoded as UTF-8 first. A decoded text containing '{' is parsed as a full type description;
	 * any other text is taken as a DataTypeName constant, so an unknown name makes valueOf throw
	 * IllegalArgumentException.
	 */
	public static ColumnSetMetadata loadTableParameterColumnSetMetadata(
			TableParameter tableParameter) {
		ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				String.format("/%s", tableParameter.getName()));
		for (Parameter parameter : tableParameter.getVHead().getParameters()) {
			ColumnMetadata columnMetadata = new GeneralColumnMetadata(
					parameter.getName());
			String dataType = (String)parameter.getCtrlProperties().get("c_DataType");
			if (dataType == null) {
				columnMetadata.setType(DataTypeUtils.createDataType(
					DataTypeName.String, null, null));
			} else {
				if (isBase64Type(dataType)) {
					try {
						dataType = new String(Base64.decodeBase64(dataType), "utf-8");
						if (dataType.indexOf('{') != -1) {
							columnMetadata.setType(DataTypeUtils.createDataType(dataType));
						} else {
							columnMetadata.setType(DataTypeUtils.createDataType(DataTypeName.valueOf(dataType), null, null));
						}
					} catch (UnsupportedEncodingException e) {
					}
				} else {
					columnMetadata.setType(DataTypeUtils.createDataType(DataTypeName.valueOf(dataType), null, null));
				}
			}
			columnSetMetadata.addColumn(columnMetadata);
		}
		return columnSetMetadata;
	}

	/**
	 * Anything shorter than 16 characters, or containing '<' or '{', is treated as a plain type
	 * name or description; for example, "String" (6 characters) returns false and goes straight to
	 * DataTypeName.valueOf.
	 */
	protected static boolean isBase64Type(String dataType) {
		if (dataType.length() < 16) {
			return false;
		}
		int index = dataType.indexOf('<');
		if (index != -1) {
			return false;
		}
		index = dataType.indexOf('{');
		if (index != -1) {
			return false;
		}

		return true;
	}

	/**
	 * Wraps a single value type as a one-column set named "/singleUnit", whose column is named
	 * "unit".
	 */
	public static ColumnSetMetadata createSingleUnitMetadata(DataType dataType) {
		ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/singleUnit");
		ColumnMetadata columnMetadata = new GeneralColumnMetadata("unit");
		columnMetadata.setType(dataType);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}
}
