/*
 * Reads a data object's name and URL from a group parameter, under the keys objectName and
 * objectUrl, once at construction. It exposes both read-only; the group parameter is not stored.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

public class DataObjectParameter implements Serializable {
	public static final String PARAM_DATA_OBJECT_NAME = "objectName";
	public static final String PARAM_DATA_OBJECT_URL = "objectUrl";
	protected String dataObjectName;
	protected String dataObjectUrl;

	public DataObjectParameter(GroupParameter groupParameter) {
		super();
		// Both values are read here and never refreshed, and there are no setters, so they are
		// fixed for the life of the object.
		this.dataObjectName = groupParameter
				.getParameterValue(PARAM_DATA_OBJECT_NAME);
		this.dataObjectUrl = groupParameter
				.getParameterValue(PARAM_DATA_OBJECT_URL);
	}

	public String getDataObjectName() {
		return dataObjectName;
	}

	public String getDataObjectUrl() {
		return dataObjectUrl;
	}
}
