/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): tables and their columns read
   through JDBC DatabaseMetaData. */
package org.gardavan.datax.util.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.gardavan.base.types.ArrayType;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.TableEntry;

public abstract class DBUtils {
    /** The tables of the catalog (every schema) of the given JDBC table types; the list may be changed by the caller. */
    public static List<TableEntry> getTableList(Connection connection, String catalog, String[] types)
            throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        List<TableEntry> tables = new ArrayList<TableEntry>();
        try (ResultSet rs = metaData.getTables(catalog, null, "%", types)) {
            while (rs.next()) {
                tables.add(new TableEntry(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
                        rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"), rs.getString("REMARKS")));
            }
        }
        return tables;
    }

    /**
     * One column per table column in ordinal order, typed from its JDBC type; a decimal column carries its decimal
     * digits as scale.
     */
    public static ColumnSetMetadata getTableMetadata(Connection connection, String catalog, String schema,
            String table) throws SQLException {
        ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(table);
        try (ResultSet rs = connection.getMetaData().getColumns(catalog, schema, table, "%")) {
            while (rs.next()) {
                int sqlType = rs.getInt("DATA_TYPE");
                int digits = rs.getInt("DECIMAL_DIGITS");
                boolean noDigits = rs.wasNull();
                GeneralColumnMetadata column = new GeneralColumnMetadata(rs.getString("COLUMN_NAME"));
                column.setType(toDataType(sqlType, noDigits ? 0 : digits));
                if ((sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) && !noDigits) {
                    column.setScale(digits);
                }
                columnSetMetadata.addColumn(column);
            }
        }
        return columnSetMetadata;
    }

    public static DataType toDataType(int sqlType, int decimalDigits) {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return DataTypeUtils.BOOLEAN_TYPE;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return DataTypeUtils.INTEGER_TYPE;
        case Types.BIGINT:
            return DataTypeUtils.LONG_TYPE;
        case Types.REAL:
            return DataTypeUtils.FLOAT_TYPE;
        case Types.FLOAT:
        case Types.DOUBLE:
            return DataTypeUtils.DOUBLE_TYPE;
        case Types.DECIMAL:
        case Types.NUMERIC:
            return decimalDigits == 0 ? DataTypeUtils.LONG_TYPE : DataTypeUtils.DOUBLE_TYPE;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
        case Types.SQLXML:
            return DataTypeUtils.STRING_TYPE;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIME_WITH_TIMEZONE:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return DataTypeUtils.TIMESTAMP_TYPE;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return DataTypeUtils.BINARY_TYPE;
        case Types.ARRAY:
            return new ArrayType(DataTypeUtils.OBJECT_TYPE);
        default:
            return DataTypeUtils.OBJECT_TYPE;
        }
    }
}
