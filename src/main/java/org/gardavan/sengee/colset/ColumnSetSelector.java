/*
 * Contract for turning column set metadata into the selected columns.
 */
package org.gardavan.sengee.colset;

import org.gardavan.datax.sd.ColumnSetMetadata;

public interface ColumnSetSelector {

    ColumnInfo[] select(ColumnSetMetadata columnSetMetadata);
}
