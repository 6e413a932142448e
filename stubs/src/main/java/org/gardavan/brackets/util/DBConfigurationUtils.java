/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): reads the "connectionSettings"
   group of a database data source (dbType, url, dbName, user, password, driver, serviceId). */
package org.gardavan.brackets.util;

import org.gardavan.brackets.db.BracketDBConnectionSettings;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.AuthSettingsService;

public class DBConfigurationUtils {
    public static final String PARAM_DB_TYPE = "dbType";
    public static final String PARAM_URL = "url";
    public static final String PARAM_DB_NAME = "dbName";
    public static final String PARAM_USER = "user";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_DRIVER = "driver";
    /** Id of an account in the auth settings; its "user" and "password" props win over the group's. */
    public static final String PARAM_SERVICE_ID = "serviceId";

    public static BracketDBConnectionSettings readConnectionSettings(GroupParameter connectionGroup,
            AuthSettingsService authSettingsService) {
        BracketDBConnectionSettings settings = new BracketDBConnectionSettings();
        settings.setDbType(ParameterFinder.findValue(connectionGroup, PARAM_DB_TYPE));
        settings.setUrl(ParameterFinder.findValue(connectionGroup, PARAM_URL));
        settings.setDbName(ParameterFinder.findValue(connectionGroup, PARAM_DB_NAME));
        settings.setUser(ParameterFinder.findValue(connectionGroup, PARAM_USER));
        settings.setPassword(ParameterFinder.findValue(connectionGroup, PARAM_PASSWORD));
        settings.setDriver(ParameterFinder.findValue(connectionGroup, PARAM_DRIVER));
        String serviceId = ParameterFinder.findValue(connectionGroup, PARAM_SERVICE_ID);
        if (serviceId != null && authSettingsService != null) {
            AuthSettings authSettings = authSettingsService.getSettings(serviceId);
            if (authSettings != null && authSettings.getProps() != null) {
                Object user = authSettings.getProps().get(PARAM_USER);
                Object password = authSettings.getProps().get(PARAM_PASSWORD);
                if (user != null) {
                    settings.setUser(user.toString());
                }
                if (password != null) {
                    settings.setPassword(password.toString());
                }
            }
        }
        return settings;
    }
}
