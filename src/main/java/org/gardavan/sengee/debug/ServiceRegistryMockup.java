/*
 * Holds registered services in two in-memory maps, one keyed by interface class and one by service
 * name, that never share entries: a named registration is found only through lookupNamedService
 * and a class registration only through lookup. Register, unregister and lookup are synchronized
 * on the registry instance.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.exception.RegistrationException;
import org.gardavan.yee.rpc.ServiceType;
import org.gardavan.yee.rpc.YeeServiceRegistry;

public class ServiceRegistryMockup implements YeeServiceRegistry {

	protected Map<Class, Object> serviceMap = new HashMap<Class, Object>();
	protected Map<String, Object> namedServiceMap = new HashMap<String, Object>();

	@Override
	public synchronized void registService(Class<?> serviceInterface,
			Object serviceSupplier, ServiceType serviceType)
			throws RegistrationException {
		Object obj = serviceMap.get(serviceInterface);
		// An interface that already holds a supplier makes registration throw
		// DuplicatedResourceException without touching the map.
		if (obj != null) {
			throw new DuplicatedResourceException(String.format(
					"The service '%s' has been existed!",
					serviceInterface.getName()));
		}
		serviceMap.put(serviceInterface, serviceSupplier);

	}

	@Override
	public synchronized boolean unregistService(Class<?> serviceInterface,
			Object serviceSupplier) throws RegistrationException {
		// Removal goes by interface alone; the supplier argument is not checked against the stored
		// one.
		return serviceMap.remove(serviceInterface) != null;
	}

	@Override
	public synchronized Object lookup(Class<?> serviceInterface)
			throws CommunicationException {
		// Returns null for an interface never registered or already removed.
		return serviceMap.get(serviceInterface);
	}

	@Override
	public synchronized void registNamedService(String serviceName,
			Class<?> serviceInterface, Object serviceSupplier)
			throws RegistrationException {
		Object obj = namedServiceMap.get(serviceName);
		// Duplicate names throw DuplicatedResourceException, and the first supplier stays.
		if (obj != null) {
			throw new DuplicatedResourceException(String.format(
					"The service named '%s' has been existed!",
					serviceName));
		}
		namedServiceMap.put(serviceName, serviceSupplier);

	}

	@Override
	public synchronized boolean unregistNamedService(String serviceName)
			throws RegistrationException {
		// True only when the name was registered.
		return namedServiceMap.remove(serviceName) != null;
	}

	@Override
	public synchronized Object lookupNamedService(String serviceName)
			throws CommunicationException {
		return namedServiceMap.get(serviceName);
	}

	public void addTlsContextProperty(String name) {
	}

	public void removeTlsContextProperty(String name) {
	}

	public Set<String> getTlsContextProperties() {
		return null;
	}

	public Object delegate(Object callbackObject, Class<?> delegateClass) {
		return null;
	}

	public Object undelegate(Object delegateObject) {
		return null;
	}

}
