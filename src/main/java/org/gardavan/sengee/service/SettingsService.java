/*
 * Contract to read and store a GroupParameter of settings keyed by a settings id.
 */
package org.gardavan.sengee.service;

import org.gardavan.configx.parameter.GroupParameter;

public interface SettingsService
{
    GroupParameter getSettings(String settingsId);

    void addSettings(String settingsId, GroupParameter groupParameter);
}
