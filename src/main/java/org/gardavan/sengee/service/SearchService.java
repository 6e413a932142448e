/*
 * Searches process graphs by a keyword string within one resource space and returns a plain list,
 * not a Page.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoProcessGraph;

public interface SearchService {

    List<DtoProcessGraph> searchProcess(String keywords,
                                        String resourceSpaceId);
}
