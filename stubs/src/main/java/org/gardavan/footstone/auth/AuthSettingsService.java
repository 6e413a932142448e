/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): where credentials are kept by id. */
package org.gardavan.footstone.auth;

public interface AuthSettingsService {
    AuthSettings getSettings(String id);

    void addSettings(String id, AuthSettings authSettings);
}
