/*
 * Contract for a source of service settings: load them, look up a parameter group by settings id,
 * list settings by descriptor names and categories, and list data objects.
 */
package org.gardavan.sengee.settings;

import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.sengee.dto.DtoDataObject;
import org.gardavan.sengee.dto.DtoServiceSettings;

public interface ServiceSettingsProvider
{
	void loadAllServiceSettings();

	GroupParameter getSettingsParameter(String settingsId);

	List<DtoServiceSettings> listServiceSettings(String descriptorNames,
                                                 String descriptorCats);

	List<DtoDataObject> listDataObject(String id, String parentUri);
}
