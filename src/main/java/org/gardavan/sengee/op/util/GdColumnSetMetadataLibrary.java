/*
 * Static helpers that build datax row sets and column-set metadata; csm metadata is created with
 * GoodeeOpConstants.FDT_CSM as its constructor argument before any columns are added.
 */
package org.gardavan.sengee.op.util;

import java.util.List;

import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.op.GoodeeOpConstants;

public abstract class GdColumnSetMetadataLibrary {
	public static String getEntityName(PlRowSet plRowSet) {
		return plRowSet.getName();
	}

	public static PlRowSet createRowSet(String entityName,
			ColumnSetMetadata columnSetMetadata) {
		// The given metadata is passed to a new GeneralColumnSetMetadata rather than stored
		// directly in the row set.
		return new GeneralPlRowSet(entityName, new GeneralColumnSetMetadata(
				columnSetMetadata));
	}

	public static ColumnSetMetadata createCsmColumnSetMetadata(
			List<ColumnMetadata> columnMetadatas) {
		ColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				GoodeeOpConstants.FDT_CSM);
		// A null list gives metadata with no added columns instead of an exception, the same
		// result as an empty list.
		if (columnMetadatas != null) {
			columnSetMetadata.getColumns().addAll(columnMetadatas);
		}

		return columnSetMetadata;
	}

}
