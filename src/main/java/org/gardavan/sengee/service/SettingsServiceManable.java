/*
 * Adds creating a settings service from an entry, which returns a String, and deleting one by id
 * with a boolean result.
 */
package org.gardavan.sengee.service;

public interface SettingsServiceManable extends SettingsService
{
    String createSettingsService(SettingsServiceEntry serviceEntry);

    boolean deleteSettingsService(String serviceId);
}
