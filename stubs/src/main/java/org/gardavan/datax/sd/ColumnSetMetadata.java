/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): the ordered columns of a row set. */
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.List;

public interface ColumnSetMetadata extends Serializable {
    String getName();

    /** The live, mutable column list. */
    List<ColumnMetadata> getColumns();

    int getColumnsCount();

    /** Null when no column has the name. */
    ColumnMetadata getColumn(String name);

    ColumnMetadata getColumn(int index);

    /** -1 when no column has the name. */
    int getColumnIndex(String name);

    void addColumn(ColumnMetadata columnMetadata);
}
