/*
 * Holds one selected column: its metadata, its zero-based position in the source column set, and
 * the payload taken from the matching filter entry, which is null for inverted selections and may
 * be replaced later.
 */
package org.gardavan.sengee.colset;

import org.gardavan.datax.sd.ColumnMetadata;

public class ColumnInfo {

    protected ColumnMetadata columnMetadata;
    protected int columnIndex;
    protected Object payload;

    public ColumnInfo(ColumnMetadata columnMetadata, int columnIndex, Object payload) {
        this.columnMetadata = columnMetadata;
        this.columnIndex = columnIndex;
        this.payload = payload;
    }

    public ColumnMetadata getColumnMetadata() {
        return columnMetadata;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
