/*
 * Reads an API name and an API id from a group parameter, under the keys apiName and apiId, once
 * at construction. It exposes both values read-only and does not keep the group parameter itself.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

public class ApiServiceParameter implements Serializable {
	public static final String PARAM_API_NAME = "apiName";
	public static final String PARAM_API_ID = "apiId";
	protected String apiName;
	protected String apiId;

	public ApiServiceParameter(GroupParameter groupParameter) {
		super();
		// Each value is read a single time here, so later changes to the group parameter do not
		// show through the getters.
		this.apiName = groupParameter.getParameterValue(PARAM_API_NAME);
		this.apiId = groupParameter.getParameterValue(PARAM_API_ID);
	}

	public String getApiName() {
		return apiName;
	}

	public String getApiId() {
		return apiId;
	}
}
