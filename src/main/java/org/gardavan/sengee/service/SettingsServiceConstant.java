/*
 * Holds the base settings id used for file system settings.
 */
package org.gardavan.sengee.service;

public abstract class SettingsServiceConstant
{
    public static final String SENGEE_FILESYSTEM_SETTINGS = "sengee_fs_settings";
}
