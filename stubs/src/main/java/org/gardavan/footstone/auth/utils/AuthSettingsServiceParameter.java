/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): the auth-service parameter group
   of an operator (serviceName, serviceId). */
package org.gardavan.footstone.auth.utils;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

public class AuthSettingsServiceParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PARAM_SERVICE_NAME = "serviceName";
    public static final String PARAM_SERVICE_ID = "serviceId";

    protected String serviceName;

    protected String serviceId;

    /** Reads both values once; a missing one reads as "". */
    public AuthSettingsServiceParameter(GroupParameter groupParameter) {
        this.serviceName = groupParameter.getParameterValue(PARAM_SERVICE_NAME, "");
        this.serviceId = groupParameter.getParameterValue(PARAM_SERVICE_ID, "");
        if (serviceName == null) {
            serviceName = "";
        }
        if (serviceId == null) {
            serviceId = "";
        }
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }
}
