/*
 * Adds registering a delegation under a named id and class, and unregistering by id with a boolean
 * result; both can throw ServiceRegistrationException.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.exception.ServiceRegistrationException;

public interface RemoteServiceManager extends RemoteServiceFinder
{
    void registNamedService(String namedServiceId, Class<?> serviceClazz,
            Object delegation) throws ServiceRegistrationException;

    boolean unregistNamedService(String namedServiceId)
            throws ServiceRegistrationException;
}
