/*
 * IO descriptor for browsing written output at a location, as binary or encoded text up to a
 * limit, or as an InputStream.
 */
package org.gardavan.sengee.opd;

import java.io.InputStream;

public interface StreamOutputDescriptor extends IOOperatorDescriptor {

    String browseAsBinary(String location, int limit);

    String browseAsString(String location, int limit, String encoding);

    InputStream getBrowseStream(String location);
}
