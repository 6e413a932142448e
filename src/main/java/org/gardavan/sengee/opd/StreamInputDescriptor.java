/*
 * IO descriptor over input streams: reads the content at a location as binary or as encoded text
 * up to a limit, lists stream names of an entity type, and returns an InputStreamEntry for a
 * location through two separate methods.
 */
package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.sengee.opa.InputStreamEntry;

public interface StreamInputDescriptor extends IOOperatorDescriptor {

    String readAsBinary(String entityType, String location, int limit);

    String readAsString(String entityType, String location, int limit, String encoding);

    List<String> listInputStreamNames(String entityType);

    InputStreamEntry getInputStreamEntry(String entityType, String location);

    InputStreamEntry getUnsafeInputStreamEntry(String entityType, String location);
}
