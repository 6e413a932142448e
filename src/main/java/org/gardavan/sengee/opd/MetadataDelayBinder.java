/*
 * Callback that receives column metadata once it is bound later.
 */
package org.gardavan.sengee.opd;

import org.gardavan.datax.sd.ColumnSetMetadata;

public interface MetadataDelayBinder {

    public void delayBinding(ColumnSetMetadata metadata);
}
