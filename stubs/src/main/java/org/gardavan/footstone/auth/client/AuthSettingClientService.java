/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): client of the auth-settings
   server. Not a Feign client here: InMemoryAuthSettingClientService answers in process. */
package org.gardavan.footstone.auth.client;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.AccountResDescDto;

public interface AuthSettingClientService {
    /** The settings kept under id, null when there are none. */
    AuthSettings getSetting(String id);

    /** Keeps the settings under id (e.g. refreshed tokens). */
    void addSetting(String id, AuthSettings authSettings);

    /** Makes an account type (from an operator package) known to the server. */
    void synchronizeAuthSetting(AccountResDescDto accountResDescDto);
}
