/*
 * Combines several named settings providers into one. Loading and listing fan out to every
 * registered provider, while a lookup by settings id returns the first non-null answer. The setter
 * replaces the whole provider map, which starts empty, so with no providers set
 * listServiceSettings returns an empty list.
 */
package org.gardavan.sengee.settings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.dto.DtoDataObject;
import org.gardavan.sengee.dto.DtoServiceSettings;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = Throwable.class)
public class DefaultServiceSettingsProvider
		implements ServiceSettingsProvider
{
	private Map<String, ServiceSettingsProvider> serviceSettingsProviders = new HashMap<>();
	
	@Override
	public void loadAllServiceSettings()
	{
		for(ServiceSettingsProvider serviceSettingsProvider : serviceSettingsProviders.values())
		{
			serviceSettingsProvider.loadAllServiceSettings();
		}
	}

	@Override
	public GroupParameter getSettingsParameter(String settingsId)
	{
		return null;
	}

	@Override
	public List<DtoServiceSettings> listServiceSettings(String descriptorNames, String descriptorCats)
	{
		List<DtoServiceSettings> result = new LinkedList<>();
		for (ServiceSettingsProvider value: serviceSettingsProviders.values())
		{
			// Results are concatenated in the map's own iteration order.
			result.addAll(value.listServiceSettings(descriptorNames, descriptorCats));
		}
		return result;
	}

	public void setServiceSettingsProviders(
			Map<String, ServiceSettingsProvider> serviceSettingsProviders)
	{
		this.serviceSettingsProviders = serviceSettingsProviders;
	}

	/**
	 * Asks each provider in turn and stops at the first non-null parameter group. Returns null
	 * when no provider knows the id.
	 */
	public GroupParameter getGroupParameter(String settingsId) {
		for(ServiceSettingsProvider provider : this.serviceSettingsProviders.values()) {
			GroupParameter settingsParameter = provider.getSettingsParameter(settingsId);
			if(settingsParameter != null)
				return settingsParameter;
		}
		return null;
	}

	@Override
	public List<DtoDataObject> listDataObject(String id, String parentUri) {
		// Data objects come only from the provider registered under the key "brackets", not from
		// all providers.
		ServiceSettingsProvider serviceSettingsProvider = this.serviceSettingsProviders.get("brackets");
		return serviceSettingsProvider.listDataObject(id, parentUri);
	}
}
