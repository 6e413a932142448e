/*
 * Contract for fetching column set metadata identified by a facet id and a metadata id.
 */
package org.gardavan.sengee.service;

import org.gardavan.datax.sd.ColumnSetMetadata;

public interface ColumnSetMetadataService
{
    ColumnSetMetadata getColumnSetMetadata(String facetId,
            String columnSetMetadataId);
}
