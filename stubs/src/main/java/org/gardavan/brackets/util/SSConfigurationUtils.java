/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): reads the settings of a stream
   service data source (serviceType, url, user, password, serviceId, and the rest as props). */
package org.gardavan.brackets.util;

import org.gardavan.brackets.ss.StreamServiceConnectionSettings;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.AuthSettingsService;

public class SSConfigurationUtils {
    public static final String PARAM_SERVICE_TYPE = "serviceType";
    public static final String PARAM_URL = "url";
    public static final String PARAM_USER = "user";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_SERVICE_ID = "serviceId";

    public static StreamServiceConnectionSettings readConnectionSettingsFromSourceConfiguration(
            GroupParameter groupParameter, AuthSettingsService authSettingsService) {
        StreamServiceConnectionSettings settings = new StreamServiceConnectionSettings();
        collect(groupParameter, settings);
        settings.setServiceType(ParameterFinder.findValue(groupParameter, PARAM_SERVICE_TYPE));
        settings.setUrl(ParameterFinder.findValue(groupParameter, PARAM_URL));
        settings.setUser(ParameterFinder.findValue(groupParameter, PARAM_USER));
        settings.setPassword(ParameterFinder.findValue(groupParameter, PARAM_PASSWORD));
        String serviceId = ParameterFinder.findValue(groupParameter, PARAM_SERVICE_ID);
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

    protected static void collect(GroupParameter group, StreamServiceConnectionSettings settings) {
        for (Parameterization parameterization : group.getParameters()) {
            if (parameterization instanceof Parameter) {
                String value = ((Parameter) parameterization).getValue();
                if (value != null) {
                    settings.getProps().put(parameterization.getName(), value);
                }
            } else if (parameterization instanceof GroupParameter) {
                collect((GroupParameter) parameterization, settings);
            }
        }
    }
}
