/*
 * Example: "svc" and SettingsService.class give "svc.SettingsService"; a null interface throws
 * NullPointerException.
 */
package org.gardavan.sengee.service;

public abstract class ServiceHelper
{
    public static String makeServiceName(String serviceId,
            Class serviceInterface)
    {
        return String.format("%s.%s", serviceId,
                serviceInterface.getSimpleName());
    }
}
