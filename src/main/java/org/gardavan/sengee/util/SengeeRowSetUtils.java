/*
 * Converts row sets between shapes: flat expands each RealVector column into one double column per
 * entry, to2DArray turns chosen columns into a double matrix, and the other methods cast matrices
 * to int, read and write row sets as JSON, and build row sets from table parameters or a single
 * value. Metadata is flattened first, and its column count sizes each output row, so rows and
 * metadata have the same width only while every vector's dimension equals its column scale.
 * to2DArray likewise sums the widths of the selected columns with calcArraySize before row2Array
 * fills each row. All toJson overloads share one static pretty-printing Gson.
 */
package org.gardavan.sengee.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.apache.commons.math3.linear.RealVector;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.base.types.ObjectType;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.datax.util.sd.RowSetUtils;

public abstract class SengeeRowSetUtils
{
    /**
     * Shared by every toJson overload so that JSON output is indented; toPlRowSet parses with a
     * separate default Gson, which reads the same text.
     */
    protected static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static PlRowSet flat(PlRowSet plRowSet)
    {
        // Flatten the metadata first, because its column count is the width every flattened row
        // must have.
        ColumnSetMetadata flattedColumnSetMetadata = flat(
                plRowSet.getColumnSetMetadata());
        PlRowSet flattedRowSet = new GeneralPlRowSet(plRowSet.getName(),
                flattedColumnSetMetadata);
        int size = flattedColumnSetMetadata.getColumnsCount();
        // Each source row is copied into a new array and added in order; the source rows are not
        // written to.
        for (Object[] row : plRowSet.getRows()) {
            Object[] nr = flat(row, size);
            flattedRowSet.addRow(nr);
        }
        return flattedRowSet;
    }

    /**
     * Copies values left to right with its own output cursor o: a RealVector of dimension d fills
     * d consecutive slots, and any other value fills one slot. Example: row [1.0, vector(2,3,4),
     * "x"] with flattedSize 5 gives [1.0, 2.0, 3.0, 4.0, "x"]. flattedSize must be at least the
     * expanded width, or the write past the end throws ArrayIndexOutOfBoundsException; unused
     * trailing slots stay null.
     */
    protected static Object[] flat(Object[] row, int flattedSize)
    {
        Object[] nr = new Object[flattedSize];
        int i, j;
        int o = 0;
        for (i = 0; i < row.length; i++) {
            if (row[i] instanceof RealVector) {
                RealVector realVector = (RealVector) row[i];
                for (j = 0; j < realVector.getDimension(); j++) {
                    nr[o++] = realVector.getEntry(j);
                }
            } else {
                nr[o++] = row[i];
            }
        }
        return nr;
    }

    /**
     * A column counts as a vector column when its type is an ObjectType whose declaration name is
     * the RealVector class name, and its scale gives how many columns it becomes. Example: columns
     * a, v (scale 3), b become a, v_0, v_1, v_2, b. Every other column is copied in its position.
     */
    public static ColumnSetMetadata flat(ColumnSetMetadata columnSetMetadata)
    {
        ColumnSetMetadata flatColumnSetMetadata = new GeneralColumnSetMetadata(
                columnSetMetadata.getName());
        GeneralColumnMetadata outputColumnMetadata;
        for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
            DataType dataType = columnMetadata.getType();
            if (dataType instanceof ObjectType) {
                ObjectType objectType = (ObjectType) dataType;
                if (objectType.getDeclarationName()
                        .equals(RealVector.class.getName())) {
                    int i;
                    int scale = columnMetadata.getScale();
                    // A scale of -1 means no width is known, so the column cannot be expanded.
                    if (scale == -1) {
                        throw new IllegalStateException(String.format(
                                "The scale of column '%s' is invalid!",
                                columnMetadata.getName()));
                    }
                    // Each entry column starts from the source column's metadata, then gets an
                    // index-suffixed name, the double type and scale -1, since it now holds a
                    // single number.
                    for (i = 0; i < scale; i++) {
                        outputColumnMetadata = new GeneralColumnMetadata(
                                columnMetadata);
                        outputColumnMetadata
                                .setName(String.format("%s_%d",
                                        columnMetadata.getName(), i));
                        outputColumnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
                        outputColumnMetadata.setScale(-1);
                        flatColumnSetMetadata.addColumn(outputColumnMetadata);
                    }
                    // Skip the plain copy below, which would add the vector column a second time.
                    continue;
                }
            }
            outputColumnMetadata = new GeneralColumnMetadata(columnMetadata);
            flatColumnSetMetadata.addColumn(outputColumnMetadata);
        }
        return flatColumnSetMetadata;
    }

    /**
     * Resolves the column names to indexes in the given order, then builds the matrix from those
     * indexes.
     */
    public static double[][] to2DArray(PlRowSet plRowSet, String[] columns)
    {
        int[] columnsIndexes = ColumnSetMetadataUtils.getColumnIndexes(
                plRowSet.getColumnSetMetadata(), columns);
        return to2DArray(plRowSet, columnsIndexes);
    }

    /**
     * Produces one double array per row, in row order; every inner array has the width from
     * calcArraySize, so a vector column contributes as many entries as its scale.
     */
    public static double[][] to2DArray(PlRowSet plRowSet, int[] columnIndexes)
    {
        double[][] matrix = new double[plRowSet.getRowsCount()][];
        int size = calcArraySize(plRowSet.getColumnSetMetadata(), columnIndexes);
        int inx = 0;
        double[] r;
        for (Object[] row : plRowSet.getRows()) {
            r = row2Array(row, columnIndexes, size);
            matrix[inx] = r;
            ++inx;
        }
        return matrix;
    }

    /**
     * Sums the widths of the selected columns: the scale for a RealVector column and 1 for a
     * numeric column. Example: a double column and a vector column of scale 4 give 5. Any other
     * type, including an ObjectType that is not RealVector, falls through to the
     * IllegalArgumentException.
     */
    protected static int calcArraySize(ColumnSetMetadata columnSetMetadata,
            int[] columnIndexes)
    {
        int size = 0;
        ColumnMetadata columnMetadata;
        for (int i = 0; i < columnIndexes.length; ++i) {
            columnMetadata = columnSetMetadata.getColumn(columnIndexes[i]);
            DataType dataType = columnMetadata.getType();
            if (dataType instanceof ObjectType) {
                ObjectType objectType = (ObjectType) dataType;
                if (objectType.getDeclarationName()
                        .equals(RealVector.class.getName())) {
                    int s = columnMetadata.getScale();
                    if (s == -1) {
                        throw new IllegalStateException(String.format(
                                "The scale of column '%s' is invalid!",
                                columnMetadata.getName()));
                    }
                    size += s;
                    continue;
                }
            } else if (SengeeColumnSetMetadataUtils.isNumeric(dataType)) {
                // Reached only for types that are not ObjectType, since this else belongs to the
                // outer instanceof check.
                size += 1;
                continue;
            }
            throw new IllegalArgumentException(String.format(
                    "Unsupported data type! For example the type '%s' of column '%s'!",
                    dataType.getName().name(), columnMetadata.getName()));
        }
        return size;
    }

    /**
     * Reads only the columns listed in columnIndexes, in that order, expanding vector values entry
     * by entry and converting each other value to one double through DataTypeUtils.convert2Double.
     */
    protected static double[] row2Array(Object[] row, int[] columnIndexes,
            int arraySize)
    {
        double[] ary = new double[arraySize];
        Object obj;
        RealVector rv;
        int j;
        int o = 0;
        for (int i = 0; i < columnIndexes.length; ++i) {
            obj = row[columnIndexes[i]];
            if (obj instanceof RealVector) {
                rv = (RealVector) obj;
                for (j = 0; j < rv.getDimension(); ++j) {
                    ary[o++] = rv.getEntry(j);
                }
            } else {
                ary[o++] = DataTypeUtils.convert2Double(obj, null);
            }
        }
        return ary;
    }

    /**
     * Java's narrowing cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2; NaN becomes
     * 0, and values beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static int[] toIntArray(double[] array)
    {
        int[] intv = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            intv[i] = (int) array[i];
        }
        return intv;
    }

    /**
     * Converts row by row; the result keeps the input's row count and each row keeps its own
     * length.
     */
    public static int[][] toInt2DArray(double[][] twoDArray)
    {
        int[][] intvs = new int[twoDArray.length][];
        for (int i = 0; i < twoDArray.length; ++i) {
            intvs[i] = toIntArray(twoDArray[i]);
        }
        return intvs;
    }

    /**
     * Null text yields null; otherwise the JSON must parse as an object, which RowSetUtils turns
     * into the row set.
     */
    public static PlRowSet toPlRowSet(String json)
    {
        if (json == null) {
            return null;
        }

        JsonObject jsonObject = new Gson().fromJson(json,
                JsonObject.class);
        return RowSetUtils.toPlRowSet(jsonObject);
    }

    /**
     * A null row set gives null; otherwise RowSetUtils builds the JSON tree and the shared Gson
     * renders it indented.
     */
    public static String toJson(PlRowSet plRowSet)
    {
        if (plRowSet == null) {
            return null;
        }

        return gson.toJson(RowSetUtils.toJson(plRowSet));
    }

    /**
     * Same as the one-argument form, but passes saftyMode through to RowSetUtils unchanged.
     */
    public static String toJson(PlRowSet plRowSet, boolean saftyMode)
    {
        if (plRowSet == null) {
            return null;
        }

        return gson.toJson(RowSetUtils.toJson(plRowSet, saftyMode));
    }

    /**
     * Overload for the general RowSet type, with the same null handling and rendering.
     */
    public static String toJson(RowSet rowSet)
    {
        if (rowSet == null) {
            return null;
        }

        return gson.toJson(RowSetUtils.toJson(rowSet));
    }

    public static String toJson(RowSet rowSet, boolean saftyMode)
    {
        if (rowSet == null) {
            return null;
        }

        return gson.toJson(RowSetUtils.toJson(rowSet, saftyMode));
    }

    /**
     * Builds the metadata from the table parameter, then converts each RowParameter into a row
     * typed by the columns in order; rows are added straight to the rows list rather than through
     * addRow.
     */
    public static PlRowSet loadTableParameterRowSet(
            TableParameter tableParameter)
    {
        ColumnSetMetadata columnSetMetadata = SengeeColumnSetMetadataUtils
                .loadTableParameterColumnSetMetadata(tableParameter);

        // Column types in column order, so that toRow can pick each type by position.
        DataType[] dataTypes = columnSetMetadata.getColumns().stream()
                .map(c -> c.getType()).toArray(size -> new DataType[size]);

        PlRowSet plRowSet = new GeneralPlRowSet(tableParameter.getName(),
                columnSetMetadata);
        for (RowParameter rowParameter : tableParameter.getParameters()) {
            plRowSet.getRows().add(toRow(rowParameter, dataTypes));
        }
        return plRowSet;
    }

    /**
     * Matches values to types by position, so the i-th parameter uses the i-th column type. A null
     * value leaves its slot null, and when there are fewer parameters than columns the trailing
     * slots stay null.
     */
    protected static Object[] toRow(RowParameter rowParameter,
            DataType[] dataTypes)
    {
        Object[] row = new Object[dataTypes.length];
        int i = 0;
        for (Parameter parameter : rowParameter.getParameters()) {
            if (parameter.getValue() != null) {
                row[i] = DataTypeUtils.createObject(parameter.getValue(),
                        dataTypes[i]);
            }
            ++i;
        }
        return row;
    }

    /**
     * Creates a one-column, one-row set whose column type DataTypeUtils.getType infers from data.
     */
    public static PlRowSet createSingleUnitRowSet(String rowSetName,
            Object data)
    {
        DataType dataType = DataTypeUtils.getType(data);
        PlRowSet plRowSet = new GeneralPlRowSet(rowSetName,
                SengeeColumnSetMetadataUtils
                        .createSingleUnitMetadata(dataType));
        Object[] row = { data };
        plRowSet.addRow(row);
        return plRowSet;
    }

    /**
     * Same as above, but the caller gives the column type instead of having it inferred.
     */
    public static PlRowSet createSingleUnitRowSet(String rowSetName,
            DataType dataType, Object data)
    {
        PlRowSet plRowSet = new GeneralPlRowSet(rowSetName,
                SengeeColumnSetMetadataUtils
                        .createSingleUnitMetadata(dataType));
        Object[] row = { data };
        plRowSet.addRow(row);
        return plRowSet;
    }
}
