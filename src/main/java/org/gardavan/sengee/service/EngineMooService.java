/*
 * Contract for the life cycle of a service keyed by serviceId: create it from a model descriptor
 * and launch script, update it or only its launch script, delete, start or stop it.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.model.ModelDescriptor;

public interface EngineMooService
{
    String createMooService(String serviceId, ModelDescriptor modelDescriptor,
            String launchScript);

    void updateMooService(String serviceId, ModelDescriptor modelDescriptor,
            String launchScript);

    void updateLaunchScript(String serviceId, ModelDescriptor modelDescriptor);

    void deleteMooService(String serviceId);

    void startMooService(String serviceId);

    void stopMooService(String serviceId);
}
