/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): one column of a row set. */
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;

public interface ColumnMetadata extends Serializable {
    String getName();

    void setName(String name);

    DataType getType();

    void setType(DataType type);

    /** -1 when the column has no scale; a vector column holds its dimension here. */
    int getScale();

    void setScale(int scale);

    /** Nested columns of a struct column; may be null or empty. */
    List<ColumnMetadata> getChildColumns();

    void addChildColumn(ColumnMetadata childColumn);

    void addTag(String key, Serializable value);

    /** Null when unset. */
    Serializable getTag(String key);

    /** Never null. */
    Map<String, Serializable> getAllTags();
}
