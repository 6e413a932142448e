/*
 * IO descriptor for reading entities by type and location: lists input streams as string pairs,
 * parses column metadata, reads text from a start position with an encoding, and previews a given
 * number of rows.
 */
package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.base.lang.Pair;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;

public interface ReaderOperatorDescriptor extends IOOperatorDescriptor {

    List<Pair<String, String>> listInputStreamNames(String entityType);

    ColumnSetMetadata parseColumnSetMetadata(String entityType, String location);

    String readAsText(String entityType, String location, int beginPos, String encoding);

    PlRowSet preview(String entityType, String location, int rowCount);
}
