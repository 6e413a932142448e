/*
 * Read-only view of an IO entity: IO type, entity type name, media type, solid flag and column
 * metadata.
 */
package org.gardavan.sengee.opd;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;

public interface IOEntityType {

    IOType getIOType();

    String getEntityType();

    MediaType getMediaType();

    boolean isSolid();

    ColumnSetMetadata getColumnSetMetadata();
}
