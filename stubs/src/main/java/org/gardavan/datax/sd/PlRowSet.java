/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): an in-memory table, rows held as
   Object[] with one cell per column in column order. */
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface PlRowSet extends Serializable {
    String getName();

    ColumnSetMetadata getColumnSetMetadata();

    /** The live, mutable row list. */
    List<Object[]> getRows();

    int getRowsCount();

    void addRow(Object[] row);

    void addRows(List<Object[]> rows);

    /** Appends the rows of another row set. */
    void addAll(PlRowSet plRowSet);

    /** Column name to cell of row i. */
    Map<String, Object> getRowAsMap(int i);
}
