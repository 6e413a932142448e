/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): request to refresh an account's
   credentials with a refresher class from the account's jars. */
package org.gardavan.footstone.auth.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.footstone.auth.AuthSettings;

public class RefreshDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private AuthSettings authSettings;

    private String refreshClass;

    private List<String> dependencies = new LinkedList<String>();

    private Map<String, Object> accountContext = new HashMap<String, Object>();

    public AuthSettings getAuthSettings() {
        return authSettings;
    }

    public void setAuthSettings(AuthSettings authSettings) {
        this.authSettings = authSettings;
    }

    public String getRefreshClass() {
        return refreshClass;
    }

    public void setRefreshClass(String refreshClass) {
        this.refreshClass = refreshClass;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    public Map<String, Object> getAccountContext() {
        return accountContext;
    }

    public void setAccountContext(Map<String, Object> accountContext) {
        this.accountContext = accountContext;
    }
}
