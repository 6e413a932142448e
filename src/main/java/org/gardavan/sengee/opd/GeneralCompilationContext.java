/*
 * Serves as a compilation context that holds a resource-space name, passes service registration
 * and lookup through to a YeeServiceRegistry, keeps properties grouped by namespace and collects
 * Closeable resources. Every per-key property method maps a null namespace to NS_GLOBAL and
 * touches the nested maps only while holding the lock on contextProperties. A SettingsService
 * lookup is wrapped for the current resource space, so setResourceSpace should run before such a
 * lookup. Resources passed to registCloseable stay in the set until destroyCloseables closes them.
 */
package org.gardavan.sengee.opd;

import java.io.Closeable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.exceptions.NoPermissionException;
import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.flowx.node.GeneralFlowContext;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.service.ResourceSpaceSettingsService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.exception.RegistrationException;
import org.gardavan.yee.rpc.ServiceType;
import org.gardavan.yee.rpc.YeeServiceRegistry;

public class GeneralCompilationContext extends GeneralFlowContext implements CompilationContext {

    /**
     * Namespace used by the per-key property methods when the caller passes a null namespace.
     */
    public static final String NS_GLOBAL = "global";

    protected String resourceSpace;
    protected YeeServiceRegistry serviceRegistry;
    /**
     * Maps namespace to key to value; inner maps are created lazily by getAndSetProperty and
     * addProperty.
     */
    protected Map<String, Map<String, Object>> contextProperties = new HashMap<String, Map<String, Object>>();
    /**
     * A HashSet, so a resource equal to one already registered is kept once.
     */
    protected Set<Closeable> closeableSet = new HashSet<>();

    /**
     * The registry is required; resourceSpace stays null until setResourceSpace is called.
     */
    public GeneralCompilationContext(YeeServiceRegistry serviceRegistry) {
        Validate.notNull(serviceRegistry, "serviceRegistry is null!");
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public String getResourceSpace() {
        return resourceSpace;
    }

    public void setResourceSpace(String resourceSpace) {
        this.resourceSpace = resourceSpace;
    }

    @Override
    public void checkAccessPermissions(MediaType mediaType, String locationPattern) throws NoPermissionException {
        // no access restrictions are applied
    }

    @Override
    public Object lookupService(Class<?> serviceInterface) {
        try {
            Object service = serviceRegistry.lookup(serviceInterface);
            // settings are scoped to the current resource space
            if (serviceInterface == SettingsService.class) {
                // A new wrapper is built on each lookup with the resourceSpace of that moment, so
                // changing the resource space later does not affect wrappers already returned.
                return new ResourceSpaceSettingsService(resourceSpace, (SettingsService) service);
            }
            return service;
        } catch (CommunicationException e) {
            // Turns the checked CommunicationException into an unchecked SengeeRuntimeException
            // naming the interface.
            throw new SengeeRuntimeException(String.format("lookup service '%s' failed!", serviceInterface.getName()));
        }
    }

    /**
     * Registration calls delegate directly, and RegistrationException reaches the caller
     * unchanged, unlike the lookups.
     */
    public void registService(Class<?> serviceInterface, Object serviceSupplier, ServiceType serviceType) throws RegistrationException {
        serviceRegistry.registService(serviceInterface, serviceSupplier, serviceType);
    }

    public boolean unregistService(Class<?> serviceInterface, Object serviceSupplier) throws RegistrationException {
        return serviceRegistry.unregistService(serviceInterface, serviceSupplier);
    }

    public void registNamedService(String serviceName, Class<?> serviceInterface, Object serviceSupplier) throws RegistrationException {
        serviceRegistry.registNamedService(serviceName, serviceInterface, serviceSupplier);
    }

    public boolean unregistNamedService(String serviceName) throws RegistrationException {
        return serviceRegistry.unregistNamedService(serviceName);
    }

    @Override
    public Object lookupNamedService(String serviceName) {
        try {
            return serviceRegistry.lookupNamedService(serviceName);
        } catch (CommunicationException e) {
            throw new SengeeRuntimeException(String.format("lookup named service '%s' failed!", serviceName));
        }
    }

    @Override
    public Object getProperty(String namespace, String key) {
        if (key == null) {
            return null;
        }
        if (namespace == null) {
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if (propMap != null) {
                return propMap.get(key);
            }
            return null;
        }
    }

    @Override
    public Object getAndSetProperty(String namespace, String key, Object value) {
        if (key == null) {
            return null;
        }
        if (namespace == null) {
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if (propMap == null) {
                propMap = new HashMap<String, Object>();
                contextProperties.put(namespace, propMap);
            }
            // containsKey makes a key mapped to null count as present, so that null is returned
            // and not replaced.
            if (propMap.containsKey(key)) {
                return propMap.get(key);
            }
            propMap.put(key, value);
            return value;
        }
    }

    @Override
    public void addProperty(String namespace, String key, Object value) {
        if (key == null) {
            return;
        }
        if (namespace == null) {
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if (propMap == null) {
                propMap = new HashMap<String, Object>();
                contextProperties.put(namespace, propMap);
            }
            // Only a non-null existing value throws, so a key currently mapped to null is
            // overwritten.
            if (propMap.get(key) != null) {
                throw new DuplicatedResourceException(String.format("The key '%s' has been existed!", key));
            }
            propMap.put(key, value);
        }
    }

    @Override
    public Object removeProperty(String namespace, String key) {
        if (key == null) {
            return null;
        }
        if (namespace == null) {
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if (propMap == null) {
                return null;
            }
            // Returns the removed value or null; an inner map emptied this way stays registered
            // under its namespace.
            return propMap.remove(key);
        }
    }

    @Override
    public Map<String, Object> getProperties(String namespace) {
        if (namespace == null) {
            return null;
        }
        if (namespace == null) {
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            return contextProperties.get(namespace);
        }
    }

    @Override
    public void clearProperties(String namespace) {
        if (namespace == null) {
            return;
        }
        if (namespace == null) {
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            contextProperties.remove(namespace);
        }
    }

    @Override
    public void registCloseable(Closeable resource) {
        if (resource == null) {
            return;
        }
        closeableSet.add(resource);
    }

    public void destroyCloseables() {
        for (Closeable closeable : closeableSet) {
            // Each close failure is ignored so the remaining resources still get closed.
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }
}
