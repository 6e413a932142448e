/*
 * Supplies authentication settings by forwarding both the lookup and the addition for a key to the
 * injected AuthSettingClientService, and keeps no state of its own.
 */
package org.gardavan.sengee.service;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.footstone.auth.client.AuthSettingClientService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SengeeAuthSettingsManager implements AuthSettingsService {

    @Autowired
    private AuthSettingClientService authSettingClientService;

    @Override
    public AuthSettings getSettings(String s) {
        // The client service's result is returned as is, with no caching or fallback in this
        // class.
        return authSettingClientService.getSetting(s);
    }

    @Override
    public void addSettings(String s, AuthSettings authSettings) {
        // Forwarded to the client service as getSettings is, e.g. to keep refreshed tokens.
        authSettingClientService.addSetting(s, authSettings);
    }
}
