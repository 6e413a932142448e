/* Stand-in for the auth-settings server (absent, not rebuilt): keeps in memory the settings and account types it is
   given. Declare it as a bean (application-bean.xml); the component scan does not reach this package. */
package org.gardavan.footstone.auth.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.AccountResDescDto;

public class InMemoryAuthSettingClientService implements AuthSettingClientService {
    protected Map<String, AuthSettings> settings = new ConcurrentHashMap<String, AuthSettings>();

    protected Map<String, AccountResDescDto> accountTypes = Collections
            .synchronizedMap(new HashMap<String, AccountResDescDto>());

    @Override
    public AuthSettings getSetting(String id) {
        return settings.get(id);
    }

    @Override
    public void synchronizeAuthSetting(AccountResDescDto accountResDescDto) {
        accountTypes.put(accountResDescDto.getName(), accountResDescDto);
    }

    @Override
    public void addSetting(String id, AuthSettings authSettings) {
        settings.put(id, authSettings);
    }

    public AuthSettings removeSetting(String id) {
        return settings.remove(id);
    }

    public AccountResDescDto getAccountType(String name) {
        return accountTypes.get(name);
    }
}
