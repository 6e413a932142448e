package org.gardavan.sengee.service;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;

/**
 * Delegates to another SettingsService and remaps the filesystem settings id per resource space.
 */
public class ResourceSpaceSettingsService implements SettingsService
{
    protected String resourceSpace;

    protected SettingsService settingsService;

    public ResourceSpaceSettingsService(String resourceSpace,
            SettingsService settingsService)
    {
        super();
        Validate.notNull(settingsService, "settingsService is null!");
        this.resourceSpace = resourceSpace;
        this.settingsService = settingsService;
    }

    @Override
    public GroupParameter getSettings(String settingsId)
    {
        // Example: space "a" turns "sengee_fs_settings" into "sengee_fs_settings_a". A null space
        // and all other ids pass unchanged, and a null settingsId throws NullPointerException.
        // A space without settings of its own uses the plain id's (those JarGateConfigure adds).
        if (settingsId.equals(SettingsServiceConstant.SENGEE_FILESYSTEM_SETTINGS)
                && resourceSpace != null) {
            GroupParameter spaceSettings = settingsService.getSettings(String.format("%s_%s",
                    SettingsServiceConstant.SENGEE_FILESYSTEM_SETTINGS,
                    resourceSpace));
            if (spaceSettings != null) {
                return spaceSettings;
            }
        }
        return settingsService.getSettings(settingsId);
    }

    /**
     * Ids pass through unchanged here, without the resource-space suffix.
     */
    @Override
    public void addSettings(String settingsId, GroupParameter groupParameter)
    {
        settingsService.addSettings(settingsId, groupParameter);
    }
}
