/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): row sets and column metadata to and
   from JSON, paging, missing values and column statistics. */
package org.gardavan.datax.util.sd;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.base.types.ObjectType;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.ColumnStatFeature;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralDimSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.json.JsonConvertor;

/**
 * JSON shapes: a row set is {"name", "columnSetMetadata", "rows": [[cell, ...], ...]}; column metadata is {"name",
 * "columns": [{"name", "type", "scale", "tags", "childColumns"}]}, where "type" is DataType.getType() text. Cells are
 * written by their value and read back by their column's type.
 */
public abstract class RowSetUtils {
    public static final String NAME = "name";
    public static final String COLUMN_SET_METADATA = "columnSetMetadata";
    public static final String COLUMNS = "columns";
    public static final String ROWS = "rows";
    public static final String TYPE = "type";
    public static final String SCALE = "scale";
    public static final String TAGS = "tags";
    public static final String CHILD_COLUMNS = "childColumns";
    protected static final String TAG_CLASS = "@class";
    protected static final String TAG_DATA_TYPE = "@dataType";
    protected static final String TAG_VALUE = "value";
    protected static final String MILLIS_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    protected static final GsonBuilder GSON_BUILDER = new GsonBuilder().serializeSpecialFloatingPointValues();
    /** Cell classes with a registered Gson adapter. */
    protected static final Map<String, Class<?>> ADAPTED_CLASSES = new LinkedHashMap<String, Class<?>>();
    protected static volatile Gson cellGson = GSON_BUILDER.create();

    /** null, and NaN doubles or floats, are missing. */
    public static boolean isMissingValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Double) {
            return ((Double) value).isNaN();
        }
        if (value instanceof Float) {
            return ((Float) value).isNaN();
        }
        return false;
    }

    /** Cells of the class are written and read through the adapter (a Gson TypeAdapter, serializer or deserializer). */
    public static synchronized void registTypeAdapter(Class<?> type, Object typeAdapter) {
        GSON_BUILDER.registerTypeAdapter(type, typeAdapter);
        ADAPTED_CLASSES.put(type.getName(), type);
        cellGson = GSON_BUILDER.create();
    }

    // ---------------------------------------------------------------- to JSON

    public static JsonObject toJson(PlRowSet plRowSet) {
        return toJson(plRowSet, false);
    }

    /** In safty mode a cell that cannot be written as JSON is written as its toString(). */
    public static JsonObject toJson(PlRowSet plRowSet, boolean saftyMode) {
        JsonObject jo = new JsonObject();
        jo.addProperty(NAME, plRowSet.getName());
        jo.add(COLUMN_SET_METADATA, toJson(plRowSet.getColumnSetMetadata()));
        JsonArray rows = new JsonArray();
        for (Object[] row : plRowSet.getRows()) {
            rows.add(rowToJson(row, saftyMode));
        }
        jo.add(ROWS, rows);
        return jo;
    }

    public static JsonObject toJson(RowSet rowSet) {
        return toJson(rowSet, false);
    }

    public static JsonObject toJson(RowSet rowSet, boolean saftyMode) {
        JsonObject jo = new JsonObject();
        jo.addProperty(NAME, rowSet.getName());
        jo.add(COLUMN_SET_METADATA, toJson(rowSet.getColumnSetMetadata()));
        JsonArray rows = new JsonArray();
        for (Serializable[] row : rowSet.getRows()) {
            rows.add(rowToJson(row, saftyMode));
        }
        jo.add(ROWS, rows);
        return jo;
    }

    public static JsonObject toJson(ColumnSetMetadata columnSetMetadata) {
        JsonObject jo = new JsonObject();
        jo.addProperty(NAME, columnSetMetadata.getName());
        jo.add(COLUMNS, columnsToJson(columnSetMetadata.getColumns()));
        return jo;
    }

    /** [{"name", "type"}, ...], children as "childColumns" in the same form. */
    public static JsonElement toSimpleJson(ColumnSetMetadata columnSetMetadata) {
        return columnsToSimpleJson(columnSetMetadata.getColumns());
    }

    protected static JsonArray columnsToSimpleJson(List<ColumnMetadata> columns) {
        JsonArray ja = new JsonArray();
        for (ColumnMetadata column : columns) {
            JsonObject jo = new JsonObject();
            jo.addProperty(NAME, column.getName());
            jo.addProperty(TYPE, column.getType() == null ? null : column.getType().getType());
            if (column.getChildColumns() != null && !column.getChildColumns().isEmpty()) {
                jo.add(CHILD_COLUMNS, columnsToSimpleJson(column.getChildColumns()));
            }
            ja.add(jo);
        }
        return ja;
    }

    protected static JsonArray columnsToJson(List<ColumnMetadata> columns) {
        JsonArray ja = new JsonArray();
        for (ColumnMetadata column : columns) {
            ja.add(columnToJson(column));
        }
        return ja;
    }

    protected static JsonObject columnToJson(ColumnMetadata column) {
        JsonObject jo = new JsonObject();
        jo.addProperty(NAME, column.getName());
        jo.addProperty(TYPE, column.getType() == null ? null : column.getType().getType());
        jo.addProperty(SCALE, column.getScale());
        if (!column.getAllTags().isEmpty()) {
            JsonObject tags = new JsonObject();
            for (Map.Entry<String, Serializable> entry : column.getAllTags().entrySet()) {
                tags.add(entry.getKey(), tagToJson(entry.getValue()));
            }
            jo.add(TAGS, tags);
        }
        if (column.getChildColumns() != null) {
            jo.add(CHILD_COLUMNS, columnsToJson(column.getChildColumns()));
        }
        return jo;
    }

    /** A string as it is, a data type by its text, anything else with its class so that it reads back as it was. */
    protected static JsonElement tagToJson(Serializable value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        JsonObject jo = new JsonObject();
        if (value instanceof DataType) {
            jo.addProperty(TAG_DATA_TYPE, ((DataType) value).getType());
        } else {
            jo.addProperty(TAG_CLASS, value.getClass().getName());
            jo.add(TAG_VALUE, cellGson.toJsonTree(value));
        }
        return jo;
    }

    protected static JsonArray rowToJson(Object[] row, boolean saftyMode) {
        JsonArray ja = new JsonArray();
        for (Object cell : row) {
            if (saftyMode) {
                try {
                    ja.add(cellToJson(cell));
                } catch (RuntimeException | StackOverflowError e) {
                    ja.add(String.valueOf(cell));
                }
            } else {
                ja.add(cellToJson(cell));
            }
        }
        return ja;
    }

    protected static JsonElement cellToJson(Object cell) {
        if (cell == null) {
            return JsonNull.INSTANCE;
        }
        if (cell instanceof JsonElement) {
            return (JsonElement) cell;
        }
        if (cell instanceof String) {
            return new JsonPrimitive((String) cell);
        }
        if (cell instanceof Boolean) {
            return new JsonPrimitive((Boolean) cell);
        }
        if (cell instanceof Number) {
            double d = ((Number) cell).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                // JSON has no NaN or Infinity; the text reads back through Double.valueOf
                return new JsonPrimitive(cell.toString());
            }
            return new JsonPrimitive((Number) cell);
        }
        if (cell instanceof Character) {
            return new JsonPrimitive(cell.toString());
        }
        if (cell instanceof Date) {
            Date date = (Date) cell;
            return new JsonPrimitive(DataTypeUtils.toDatetimeString(date,
                    date.getTime() % 1000 == 0 ? null : MILLIS_DATETIME_FORMAT));
        }
        if (cell instanceof byte[]) {
            return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) cell));
        }
        if (cell instanceof Enum) {
            return new JsonPrimitive(((Enum<?>) cell).name());
        }
        if (cell instanceof RealVector && !ADAPTED_CLASSES.containsKey(cell.getClass().getName())) {
            JsonArray ja = new JsonArray();
            for (double d : ((RealVector) cell).toArray()) {
                ja.add(d);
            }
            return ja;
        }
        return cellGson.toJsonTree(cell);
    }

    // ---------------------------------------------------------------- from JSON

    /** Inverse of toJson(PlRowSet): name, columns with their types, and rows with cells converted to the column types. */
    public static PlRowSet toPlRowSet(JsonObject jsonObject) {
        ColumnSetMetadata columnSetMetadata = toColumnSetMetadata(jsonObject);
        PlRowSet plRowSet = new GeneralPlRowSet(getString(jsonObject, NAME), columnSetMetadata);
        JsonElement rows = jsonObject.get(ROWS);
        if (rows == null || !rows.isJsonArray()) {
            return plRowSet;
        }
        List<ColumnMetadata> columns = columnSetMetadata.getColumns();
        for (JsonElement rowElement : rows.getAsJsonArray()) {
            JsonArray ja = rowElement.getAsJsonArray();
            Object[] row = new Object[Math.max(columns.size(), ja.size())];
            for (int i = 0; i < ja.size(); i++) {
                DataType type = i < columns.size() ? columns.get(i).getType() : null;
                row[i] = cellFromJson(ja.get(i), type);
            }
            plRowSet.addRow(row);
        }
        return plRowSet;
    }

    /** Rows copied from Serializable[] to Object[]; the metadata is shared. */
    public static PlRowSet toPlRowSet(RowSet rowSet) {
        PlRowSet plRowSet = new GeneralPlRowSet(rowSet.getName(), rowSet.getColumnSetMetadata());
        for (Serializable[] row : rowSet.getRows()) {
            plRowSet.addRow(Arrays.copyOf(row, row.length, Object[].class));
        }
        return plRowSet;
    }

    /** Reads the JSON of a port's flow meta: column metadata, or a row set holding it. */
    public static ColumnSetMetadata toColumnSetMetadata(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        JsonElement element = JsonParser.parseString(json);
        if (element.isJsonArray()) {
            GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata((String) null);
            columnsFromJson(element.getAsJsonArray(), columnSetMetadata.getColumns());
            return columnSetMetadata;
        }
        return toColumnSetMetadata(element.getAsJsonObject());
    }

    /** Column metadata from its JSON object, or from the "columnSetMetadata" member of a row set's JSON. */
    public static ColumnSetMetadata toColumnSetMetadata(JsonObject jsonObject) {
        JsonElement inner = jsonObject.get(COLUMN_SET_METADATA);
        if (inner != null && inner.isJsonObject()) {
            jsonObject = inner.getAsJsonObject();
        }
        GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(getString(jsonObject, NAME));
        JsonElement columns = jsonObject.get(COLUMNS);
        if (columns != null && columns.isJsonArray()) {
            columnsFromJson(columns.getAsJsonArray(), columnSetMetadata.getColumns());
        }
        return columnSetMetadata;
    }

    protected static void columnsFromJson(JsonArray ja, List<ColumnMetadata> columns) {
        for (JsonElement element : ja) {
            columns.add(columnFromJson(element.getAsJsonObject()));
        }
    }

    protected static ColumnMetadata columnFromJson(JsonObject jo) {
        GeneralColumnMetadata column = new GeneralColumnMetadata(getString(jo, NAME));
        String type = getString(jo, TYPE);
        if (type != null) {
            column.setType(DataTypeUtils.createDataType(type));
        }
        JsonElement scale = jo.get(SCALE);
        if (scale != null && !scale.isJsonNull()) {
            column.setScale(scale.getAsInt());
        }
        JsonElement tags = jo.get(TAGS);
        if (tags != null && tags.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : tags.getAsJsonObject().entrySet()) {
                column.addTag(entry.getKey(), tagFromJson(entry.getValue()));
            }
        }
        JsonElement children = jo.get(CHILD_COLUMNS);
        if (children != null && children.isJsonArray()) {
            for (JsonElement child : children.getAsJsonArray()) {
                column.addChildColumn(columnFromJson(child.getAsJsonObject()));
            }
        }
        return column;
    }

    protected static Serializable tagFromJson(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject jo = element.getAsJsonObject();
            if (jo.has(TAG_DATA_TYPE)) {
                return DataTypeUtils.createDataType(jo.get(TAG_DATA_TYPE).getAsString());
            }
            if (jo.has(TAG_CLASS)) {
                try {
                    Class<?> clazz = loadClass(jo.get(TAG_CLASS).getAsString());
                    return (Serializable) cellGson.fromJson(jo.get(TAG_VALUE), clazz);
                } catch (ClassNotFoundException | RuntimeException e) {
                    return (Serializable) JsonConvertor.toJavaValue(jo.get(TAG_VALUE));
                }
            }
        }
        return (Serializable) JsonConvertor.toJavaValue(element);
    }

    /** A cell read as the Java value of its column type; a cell that does not fit the type is read as plain JSON. */
    protected static Object cellFromJson(JsonElement element, DataType type) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (type == null) {
            return JsonConvertor.toJavaValue(element);
        }
        try {
            return typedCellFromJson(element, type);
        } catch (RuntimeException e) {
            return JsonConvertor.toJavaValue(element);
        }
    }

    protected static Object typedCellFromJson(JsonElement element, DataType type) {
        DataTypeName name = type.getName();
        switch (name) {
        case Null:
            return null;
        case Boolean:
            return element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean()
                    : Boolean.valueOf(element.getAsString().trim());
        case Integer:
            return element.getAsInt();
        case Long:
            return element.getAsLong();
        case Float:
            return element.getAsFloat();
        case Double:
            return element.getAsDouble();
        case String:
        case Enum:
            return element.isJsonPrimitive() ? element.getAsString() : JsonConvertor.toString(element);
        case Datetime:
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return new Date(primitive.getAsLong());
            }
            return DataTypeUtils.createDatetime(primitive.getAsString(), null);
        case Binary:
            return Base64.getDecoder().decode(element.getAsString());
        case Object:
            return objectCellFromJson(element, type);
        default:
            // Array, Map, Struct: lists and maps
            return JsonConvertor.toJavaValue(element);
        }
    }

    /**
     * A class with a registered adapter (the declared one, or one of its subclasses when the cell is text) is read
     * through it; a vector from an array of numbers; any other declared class through Gson.
     */
    protected static Object objectCellFromJson(JsonElement element, DataType type) {
        String declarationName = type instanceof ObjectType ? ((ObjectType) type).getDeclarationName()
                : Object.class.getName();
        Class<?> adapted = ADAPTED_CLASSES.get(declarationName);
        if (adapted != null) {
            return cellGson.fromJson(element, adapted);
        }
        if (Object.class.getName().equals(declarationName)) {
            return JsonConvertor.toJavaValue(element);
        }
        Class<?> declared;
        try {
            declared = loadClass(declarationName);
        } catch (ClassNotFoundException e) {
            return JsonConvertor.toJavaValue(element);
        }
        if (!element.isJsonArray()) {
            for (Class<?> clazz : ADAPTED_CLASSES.values()) {
                if (declared.isAssignableFrom(clazz)) {
                    return cellGson.fromJson(element, clazz);
                }
            }
        }
        if (RealVector.class.isAssignableFrom(declared) && element.isJsonArray()) {
            return new ArrayRealVector(JsonConvertor.getDoubleArray(element.getAsJsonArray()), false);
        }
        return cellGson.fromJson(element, (Type) declared);
    }

    protected static Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, false, loader);
            } catch (ClassNotFoundException e) {
                // fall back to this library's loader
            }
        }
        return Class.forName(className);
    }

    protected static String getString(JsonObject jo, String member) {
        JsonElement element = jo.get(member);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    // ---------------------------------------------------------------- paging and statistics

    /** Rows [pageNo * pageSize, (pageNo + 1) * pageSize) clipped to the row set; pageNo is 0-based. */
    public static PlRowSet getByPage(PlRowSet plRowSet, PageMetadata pageMetadata) {
        PlRowSet page = new GeneralPlRowSet(plRowSet.getName(), plRowSet.getColumnSetMetadata());
        int total = plRowSet.getRowsCount();
        long from = Math.max(0L, (long) pageMetadata.getPageNo() * pageMetadata.getPageSize());
        long to = Math.min(total, from + Math.max(0, pageMetadata.getPageSize()));
        if (from < to) {
            page.addRows(plRowSet.getRows().subList((int) from, (int) to));
        }
        return page;
    }

    /** One feature per column: counts of cells, missing and distinct values; min/max; mean and std of numbers. */
    public static List<ColumnStatFeature> statColumnFeatures(PlRowSet plRowSet) {
        List<ColumnStatFeature> features = new ArrayList<ColumnStatFeature>();
        List<ColumnMetadata> columns = plRowSet.getColumnSetMetadata().getColumns();
        for (int j = 0; j < columns.size(); j++) {
            ColumnMetadata column = columns.get(j);
            ColumnStatFeature feature = new ColumnStatFeature();
            feature.setColumnName(column.getName());
            feature.setDataType(column.getType() == null ? null : column.getType().getType());
            List<Object> values = columnValues(plRowSet, j);
            feature.setCount(plRowSet.getRowsCount());
            feature.setMissingCount(plRowSet.getRowsCount() - values.size());
            feature.setDistinctCount(new HashSet<Object>(values).size());
            if (values.isEmpty()) {
                features.add(feature);
                continue;
            }
            if (isNumeric(column.getType(), values)) {
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                double sum = 0;
                for (Object value : values) {
                    double d = ((Number) value).doubleValue();
                    min = Math.min(min, d);
                    max = Math.max(max, d);
                    sum += d;
                }
                double mean = sum / values.size();
                double squares = 0;
                for (Object value : values) {
                    double diff = ((Number) value).doubleValue() - mean;
                    squares += diff * diff;
                }
                feature.setMin(min);
                feature.setMax(max);
                feature.setMean(mean);
                feature.setStd(values.size() > 1 ? Math.sqrt(squares / (values.size() - 1)) : 0.0);
            } else {
                Object min = null;
                Object max = null;
                for (Object value : values) {
                    if (!(value instanceof Comparable)) {
                        min = null;
                        max = null;
                        break;
                    }
                    if (min == null || compare(value, min) < 0) {
                        min = value;
                    }
                    if (max == null || compare(value, max) > 0) {
                        max = value;
                    }
                }
                feature.setMin(min == null ? null : DataTypeUtils.toString(min, null));
                feature.setMax(max == null ? null : DataTypeUtils.toString(max, null));
            }
            features.add(feature);
        }
        return features;
    }

    /**
     * Splits the columns into dimensions and measures. distinctRatio is the share of distinct values among a column's
     * present cells: a numeric column above dimensionRatio is a measure, every other column a dimension; a column
     * whose ratio is at most ignoreRatio (e.g. one with no values) is left out.
     */
    public static GeneralDimSetMetadata analyzeDimSetMetadata(PlRowSet plRowSet, double dimensionRatio,
            double ignoreRatio) {
        GeneralDimSetMetadata dimSetMetadata = new GeneralDimSetMetadata(plRowSet.getName());
        List<ColumnMetadata> columns = plRowSet.getColumnSetMetadata().getColumns();
        for (int j = 0; j < columns.size(); j++) {
            ColumnMetadata column = columns.get(j);
            List<Object> values = columnValues(plRowSet, j);
            double ratio = values.isEmpty() ? 0 : (double) new HashSet<Object>(values).size() / values.size();
            if (ratio <= ignoreRatio) {
                continue;
            }
            GeneralDimSetMetadata.DimColumn dimColumn = new GeneralDimSetMetadata.DimColumn(column.getName(),
                    column.getType() == null ? null : column.getType().getType(), ratio);
            if (isNumeric(column.getType(), values) && ratio > dimensionRatio) {
                dimSetMetadata.getMeasures().add(dimColumn);
            } else {
                dimSetMetadata.getDimensions().add(dimColumn);
            }
        }
        return dimSetMetadata;
    }

    /** The present (non-missing) cells of column j. */
    protected static List<Object> columnValues(PlRowSet plRowSet, int j) {
        List<Object> values = new ArrayList<Object>();
        for (Object[] row : plRowSet.getRows()) {
            Object value = j < row.length ? row[j] : null;
            if (!isMissingValue(value)) {
                values.add(value);
            }
        }
        return values;
    }

    /** A numeric column type, or an untyped column whose present cells are all numbers. */
    protected static boolean isNumeric(DataType type, List<Object> values) {
        if (type != null && !DataTypeUtils.isNumbericType(type) && type.getName() != DataTypeName.Object) {
            return false;
        }
        for (Object value : values) {
            if (!(value instanceof Number)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected static int compare(Object a, Object b) {
        if (a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
