/*
 * Reads documents page by page: lists input streams of an entity type as string pairs, counts
 * pages at a location, and returns one page chosen by index as text, using a split string, or as
 * an image at a given resolution.
 */
package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.base.lang.Pair;
import org.gardavan.sengee.opa.ResolutionEntry;

public interface PageReaderDescriptor {

    List<Pair<String, String>> listInputStreamNames(String entityType);

    int getPageCount(String entityType, String location);

    String readPageAsText(String entityType, String location, int pageIndex, String pageSplit);

    String readPageAsImage(String entityType, String location, int pageIndex, ResolutionEntry resolution);
}
