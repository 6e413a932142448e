/*
 * Read-only view of a data entity: type, media type, location and column metadata.
 */
package org.gardavan.sengee.io;

import org.gardavan.datax.sd.ColumnSetMetadata;

public interface IOEntity {
	String getEntityType();

	MediaType getMediaType();

	String getLocation();

	ColumnSetMetadata getColumnSetMetadata();
}
