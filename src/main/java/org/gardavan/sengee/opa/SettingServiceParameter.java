/*
 * Reads a service name and a service id from a group parameter, under the keys serviceName and
 * serviceId, once at construction. It exposes both read-only and does not keep the group
 * parameter, so later changes to it are not seen.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

public class SettingServiceParameter implements Serializable {
	public static final String PARAM_SERVICE_NAME = "serviceName";
	public static final String PARAM_SERVICE_ID = "serviceId";
	protected String serviceName;
	protected String serviceId;

	public SettingServiceParameter(GroupParameter groupParameter) {
		super();
		this.serviceName = groupParameter
				.getParameterValue(PARAM_SERVICE_NAME);
		this.serviceId = groupParameter.getParameterValue(PARAM_SERVICE_ID);
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceId() {
		return serviceId;
	}
}
