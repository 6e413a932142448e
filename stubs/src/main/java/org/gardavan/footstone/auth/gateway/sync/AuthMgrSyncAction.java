/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): hooks the auth gateway calls when
   a resource space or an account is created or deleted. */
package org.gardavan.footstone.auth.gateway.sync;

import java.util.List;
import java.util.Map;

import org.gardavan.footstone.auth.gateway.common.EntityObject;

public interface AuthMgrSyncAction {
    List<EntityObject> onCreateResourceSpace(String id, String name, Map<String, Object> context);

    List<String> onDeleteResourceSpace(String id, String name, Map<String, Object> context);

    List<EntityObject> onCreateAccount(String id, String name, Map<String, Object> context);

    List<String> onDeleteAccount(String id, String name, Map<String, Object> context);
}
