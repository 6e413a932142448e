/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): column metadata as text (the JSON
   of RowSetUtils) and lookups over its columns. */
package org.gardavan.datax.util.sd;

import java.util.List;
import java.util.Objects;

import com.google.gson.Gson;

import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;

public abstract class ColumnSetMetadataUtils {
    protected static final Gson GSON = new Gson();

    /** Compact JSON; null gives null. */
    public static String toString(ColumnSetMetadata columnSetMetadata) {
        if (columnSetMetadata == null) {
            return null;
        }
        return GSON.toJson(RowSetUtils.toJson(columnSetMetadata));
    }

    /** Inverse of toString. */
    public static ColumnSetMetadata fromString(String text) {
        return RowSetUtils.toColumnSetMetadata(text);
    }

    public static String[] getColumnNames(ColumnSetMetadata columnSetMetadata) {
        List<ColumnMetadata> columns = columnSetMetadata.getColumns();
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).getName();
        }
        return names;
    }

    /** The index of each name, in the order given; -1 for a name that is not a column. */
    public static int[] getColumnIndexes(ColumnSetMetadata columnSetMetadata, String[] names) {
        int[] indexes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            indexes[i] = columnSetMetadata.getColumnIndex(names[i]);
        }
        return indexes;
    }

    /** Whether every column of subSet is a column of superSet with the same name and type. */
    public static boolean isSubSet(ColumnSetMetadata subSet, ColumnSetMetadata superSet) {
        for (ColumnMetadata column : subSet.getColumns()) {
            ColumnMetadata other = superSet.getColumn(column.getName());
            if (other == null || !Objects.equals(column.getType(), other.getType())) {
                return false;
            }
        }
        return true;
    }
}
