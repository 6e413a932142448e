/*
 * Declares service settings operations: DtoServiceSettings records are listed for a resource,
 * fetched, created, updated and deleted. External settings are synced from separate string fields
 * or deleted by id. Data objects are listed for an id and a user.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoDataObject;
import org.gardavan.sengee.dto.DtoServiceSettings;

public interface ServiceSettingsService {

    List<DtoServiceSettings> list(String authxResourceType, String resourceId,
            String userId, boolean includeDependency);

    /**
     * Every input, including the service parameters, is passed as a plain String.
     */
    void syncExternal(String resourceId, String userId, String serviceType,
            String domain, String serviceParameters);

    void deleteExternal(String id);

    DtoServiceSettings get(String id);

    DtoServiceSettings delete(String id);

    DtoServiceSettings create(DtoServiceSettings serviceSettings);

    DtoServiceSettings update(DtoServiceSettings serviceSettings);

    List<DtoDataObject> listDataObject(String id, String userId);
}
