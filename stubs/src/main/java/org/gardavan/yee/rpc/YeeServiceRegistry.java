/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): registry of services by interface and by name. */
package org.gardavan.yee.rpc;

import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.exception.RegistrationException;

public interface YeeServiceRegistry {

    void registService(Class<?> serviceInterface, Object serviceSupplier, ServiceType serviceType)
            throws RegistrationException;

    boolean unregistService(Class<?> serviceInterface, Object serviceSupplier) throws RegistrationException;

    Object lookup(Class<?> serviceInterface) throws CommunicationException;

    void registNamedService(String serviceName, Class<?> serviceInterface, Object serviceSupplier)
            throws RegistrationException;

    boolean unregistNamedService(String serviceName) throws RegistrationException;

    Object lookupNamedService(String serviceName) throws CommunicationException;
}
