/*
 * Copies the five proxy settings out of a group parameter into a map keyed by the same names used
 * to look them up, reading the port as an int and the others as plain parameter values.
 */
package org.gardavan.sengee.util;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;

public abstract class SettingsServiceHelper
{
    /**
     * Each constant is both the parameter name read from the group and the key in the returned
     * map.
     */
    public static final String PARAM_PROXY_ADDRESS = "address";
    public static final String PARAM_PROXY_PORT = "port";
    public static final String PARAM_PROXY_PROTOCOL = "protocol";
    public static final String PARAM_PROXY_USER = "user";
    public static final String PARAM_PROXY_PASSWORD = "password";

    public static Map<String, Object> getProxyServiceSettings(
            GroupParameter groupParameter)
    {
        Map<String, Object> proxySettings = new HashMap<String, Object>();
        proxySettings.put(PARAM_PROXY_ADDRESS,
                groupParameter.getParameterValue(PARAM_PROXY_ADDRESS));
        proxySettings.put(PARAM_PROXY_PORT,
                groupParameter.getParameterValueAsInt(PARAM_PROXY_PORT));
        proxySettings.put(PARAM_PROXY_PROTOCOL,
                groupParameter.getParameterValue(PARAM_PROXY_PROTOCOL));
        proxySettings.put(PARAM_PROXY_USER,
                groupParameter.getParameterValue(PARAM_PROXY_USER));
        proxySettings.put(PARAM_PROXY_PASSWORD,
                groupParameter.getParameterValue(PARAM_PROXY_PASSWORD));
        return proxySettings;
    }
}
