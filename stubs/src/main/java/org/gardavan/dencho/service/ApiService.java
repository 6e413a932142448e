/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): data API entries and their calls. */
package org.gardavan.dencho.service;

import java.util.List;

import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.sengee.dto.DtoParamsFragment;

public interface ApiService {

    DtoApiEntry create(DtoApiEntry dtoApiEntry);

    /**
     * Null when no entry has the id; so for update, move and delete.
     */
    DtoApiEntry get(String id);

    List<DtoApiEntry> list(String[] ids);

    DtoApiEntry update(DtoApiEntry dtoApiEntry);

    DtoApiEntry move(String id, String groupId);

    /**
     * Entries of the group; a null apiType or applicationScope does not filter.
     */
    List<DtoApiEntry> list(String groupId, ApiType apiType, String applicationScope);

    DtoApiEntry delete(String principal, String id);

    /**
     * Runs the entry with dtoApiEntry's mapParams and returns its result as JSON text.
     */
    String call(String id, DtoApiEntry dtoApiEntry);

    String getResultDescriptor(String id);

    DtoParamsFragment getParamsFragment(String id);

    List<String> getAppScopes();
}
