/*
 * Supplies HTTP proxy settings from a SettingsService: a caller passes a parameter map holding a
 * "serviceId", and the settings group stored under that id is fetched. That group goes through
 * OpParameterHelper.stripOffTabParameter and is then turned into an HttpProxy by loadHttpProxy.
 * The wrapped SettingsService is set once in the constructor and used for every lookup.
 */
package org.gardavan.sengee.proxy;

import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.util.SettingsServiceHelper;
import org.gardavan.util.http.HttpProxy;
import org.gardavan.util.http.HttpProxyService;

public class SettingsServiceHttpProxyService implements HttpProxyService
{
    protected SettingsService settingsService;

    /**
     * Validate.notNull throws NullPointerException with the given message when settingsService is
     * null, so a built instance always has a service to query.
     */
    public SettingsServiceHttpProxyService(SettingsService settingsService)
    {
        super();
        Validate.notNull(settingsService, "settingsService is null!");
        this.settingsService = settingsService;
    }

    @Override
    public HttpProxy getProxiesByCondition(String condition)
    {
        throw new UnsupportedOperationException("");
    }

    @Override
    public HttpProxy getProxiesByParameters(Map<String, Object> params)
    {
        // A null map throws NullPointerException here, and a non-String "serviceId" value throws
        // ClassCastException before the null check is reached.
        String serviceId = (String) params.get("serviceId");
        if (serviceId == null) {
            throw new IllegalArgumentException(
                    "There is no 'serviceId' parameter!");
        }
        GroupParameter proxyParameter = settingsService.getSettings(serviceId);
        // The helper's return value is ignored, so any effect it has must come through the same
        // proxyParameter object that is passed on to loadHttpProxy.
        OpParameterHelper.stripOffTabParameter(proxyParameter);
        return loadHttpProxy(proxyParameter);
    }

    /**
     * Reads five fields by fixed key from the map the helper derives; "port" must be stored as an
     * Integer, or the cast throws ClassCastException.
     */
    protected HttpProxy loadHttpProxy(GroupParameter settingParameter)
    {
        Map<String, Object> proxyParams = SettingsServiceHelper
                .getProxyServiceSettings(settingParameter);
        return new HttpProxy((String) proxyParams.get("address"),
                (Integer) proxyParams.get("port"),
                (String) proxyParams.get("protocol"),
                (String) proxyParams.get("user"),
                (String) proxyParams.get("password"));
    }

    @Override
    public void notWorking(HttpProxy httpProxy)
    {
        throw new UnsupportedOperationException("");
    }
}
