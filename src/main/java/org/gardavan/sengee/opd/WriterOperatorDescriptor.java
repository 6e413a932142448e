/*
 * IO descriptor for browsing written output as text from a start position with an encoding, or as
 * rows at a location up to a limit.
 */
package org.gardavan.sengee.opd;

import org.gardavan.datax.sd.PlRowSet;

public interface WriterOperatorDescriptor extends IOOperatorDescriptor {

    String browseAsText(String entityType, int beginPos, String encoding);

    PlRowSet browse(String entityType, String location, int limit);
}
