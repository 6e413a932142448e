/*
 * Keeps services in two in-memory maps, one keyed by interface class and one by name, with every
 * map access synchronized on the manager. Named registration fills both maps, plain registration
 * fills only the class map, and delegate and undelegate hand their argument straight back.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.sengee.exception.ServiceRegistrationException;
import org.gardavan.sengee.service.RemoteServiceManager;
import org.gardavan.yee.rpc.ServiceType;

public class RemoteServiceManagerMockup implements RemoteServiceManager {

    protected Map<Class, Object> serviceMap = new HashMap<>();

    protected Map<String, Object> namedServiceMap = new HashMap<>();

    @Override
    public synchronized void registNamedService(String serviceName,
                                                Class<?> serviceInterface, Object serviceSupplier)
            throws ServiceRegistrationException {
        Object obj = namedServiceMap.get(serviceName);
        // A second registration under the same name throws DuplicatedResourceException and leaves
        // both maps unchanged.
        if (obj != null) {
            throw new DuplicatedResourceException(String.format(
                    "The service named '%s' has been existed!", serviceName));
        }
        namedServiceMap.put(serviceName, serviceSupplier);
        // The interface entry is written without the duplicate check registService applies, so it
        // replaces any earlier supplier for that interface.
        serviceMap.put(serviceInterface, serviceSupplier);
    }

    @Override
    public synchronized boolean unregistNamedService(String serviceName)
            throws ServiceRegistrationException {
        // Only the name entry is removed; the supplier stays reachable through lookupService by
        // its interface.
        return namedServiceMap.remove(serviceName) != null;
    }

    @Override
    public synchronized <T> T lookupService(Class<?> aClass) {
        // Unchecked cast: a caller expecting the wrong type gets ClassCastException at its own
        // assignment, not here.
        return (T) serviceMap.get(aClass);
    }

    @Override
    public synchronized <T> T lookupNamedService(String serviceName) {
        return (T) namedServiceMap.get(serviceName);
    }

    public synchronized void registService(Class<?> serviceInterface,
                                           Object serviceSupplier, ServiceType serviceType)
            throws ServiceRegistrationException {
        Object obj = serviceMap.get(serviceInterface);
        if (obj != null) {
            throw new DuplicatedResourceException(String.format(
                    "The service '%s' has been existed!",
                    serviceInterface.getName()));
        }
        serviceMap.put(serviceInterface, serviceSupplier);
    }

    public synchronized boolean unregistService(Class<?> serviceInterface,
                                                Object serviceSupplier) throws ServiceRegistrationException {
        // The supplier argument is not compared; whatever is stored for the interface is removed.
        return serviceMap.remove(serviceInterface) != null;
    }

    public synchronized Object lookup(Class<?> serviceInterface) {
        return serviceMap.get(serviceInterface);
    }

    @Override
    public <T> T delegate(Object callbackObject, Class<?> delegatedClass) {
        return (T) callbackObject;
    }

    @Override
    public <T> T undelegate(Object delegateObject) {
        return (T) delegateObject;
    }
}
