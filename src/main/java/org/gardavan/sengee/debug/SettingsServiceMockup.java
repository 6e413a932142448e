/*
 * Holds one GroupParameter per service id in memory; both add methods replace whatever was stored
 * for the id, and getSettings returns null for ids never added.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.util.xml.XmlAccessException;

public class SettingsServiceMockup implements SettingsService {

	protected Map<String, GroupParameter> parameterMap = new HashMap<String, GroupParameter>();

	@Override
	public GroupParameter getSettings(String serviceId) {
		return parameterMap.get(serviceId);
	}

	@Override
	public void addSettings(String serviceId, GroupParameter groupParameter) {
		parameterMap.put(serviceId, groupParameter);
	}

	public void addParameter(String serviceId, String parameter)
			throws XmlAccessException {
		// The XML text is parsed into a parameter list and only its first element is kept, which
		// must be a GroupParameter or the cast throws.
		GroupParameter groupParameter = (GroupParameter) ParameterUtils
				.fromXmlString(parameter).get(0);
		parameterMap.put(serviceId, groupParameter);
	}
}
