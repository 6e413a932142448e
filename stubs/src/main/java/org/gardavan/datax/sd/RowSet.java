/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): the serializable transfer form of
   a row set (breakpoint data, reported results). */
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.List;

public interface RowSet extends Serializable {
    String getName();

    ColumnSetMetadata getColumnSetMetadata();

    List<Serializable[]> getRows();

    int getRowsCount();
}
