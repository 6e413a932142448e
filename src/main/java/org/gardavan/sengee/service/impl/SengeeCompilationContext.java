/*
 * Holds the state of one compilation: a resource space, access to services registered with a
 * MortenJpaNodeManager, a namespaced property store and a set of Closeables. Service lookups go
 * straight to the manager. A SettingsService lookup is wrapped in a ResourceSpaceSettingsService
 * when a resource space is set, and lookup failures become unchecked SengeeRuntimeException.
 * Properties live in per-namespace maps that are read and written only while holding the lock of
 * contextProperties; in the key-based methods a null namespace means NS_GLOBAL. Resources passed
 * to registCloseable are closed together by destroyCloseables.
 */
package org.gardavan.sengee.service.impl;

import java.io.Closeable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.exceptions.NoPermissionException;
import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.flowx.node.GeneralFlowContext;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.service.ResourceSpaceSettingsService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.yee.exception.RegistrationException;
import org.gardavan.yee.rpc.ServiceType;

public class SengeeCompilationContext extends GeneralFlowContext
        implements CompilationContext {
    /**
     * Namespace used by getProperty, getAndSetProperty, addProperty and removeProperty when they
     * are given a null namespace; getProperties and clearProperties do not fall back to it.
     */
    public final static String NS_GLOBAL = "global";

    protected String resourceSpace;
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * Outer map from namespace to an inner key-to-value map. Inner maps are created lazily by
     * getAndSetProperty and addProperty and are never removed when they become empty; only
     * clearProperties drops one.
     */
    protected Map<String, Map<String, Object>> contextProperties = new HashMap<>();

    /**
     * A HashSet, so registering the same Closeable twice keeps a single entry and
     * destroyCloseables closes it once per call.
     */
    protected Set<Closeable> closeableSet = new HashSet<>();

    public SengeeCompilationContext(MortenJpaNodeManager mortenJpaNodeManager,
                                    String resourceSpace) {
        super();
        // Validate.notNull throws NullPointerException with this message. resourceSpace may be
        // null, which turns off the SettingsService wrapping in lookupService.
        Validate.notNull(mortenJpaNodeManager, "serviceRegistry is null!");
        this.mortenJpaNodeManager = mortenJpaNodeManager;
        this.resourceSpace = resourceSpace;
    }

    public SengeeCompilationContext() {
    }

    @Override
    public void checkAccessPermissions(MediaType mediaType, String locationPattern) throws NoPermissionException {

    }

    public String getResourceSpace() {
        return resourceSpace;
    }

    public void setResourceSpace(String resourceSpace) {
        this.resourceSpace = resourceSpace;
    }

    /**
     * The comparison is by class identity, so only a request for exactly SettingsService.class is
     * wrapped, and only when resourceSpace is non-null; every other class gets the manager's
     * object unchanged. The checked MortenServiceException becomes a SengeeRuntimeException naming
     * the class.
     */
    public Object lookupService(Class<?> serviceClass){
        try {
            Object service = mortenJpaNodeManager.lookup(serviceClass);
            if(serviceClass == SettingsService.class && resourceSpace != null){
                return new ResourceSpaceSettingsService(resourceSpace, (SettingsService)service);
            }
            return service;
        }catch (MortenServiceException e){
            throw new SengeeRuntimeException(String.format("lookup service '%s' failed!", serviceClass.getName()));
        }
    }

    /**
     * The registration and unregistration methods pass the manager's checked exceptions straight
     * through, unlike the two lookups, which convert them.
     */
    public void registService(Class<?> serviceInterface,
                              Object serviceSupplier, ServiceType serviceType)
            throws RegistrationException, MortenServiceException {
        mortenJpaNodeManager.registService(serviceInterface, serviceSupplier, serviceType);
    }

    public boolean unregistService(Class<?> serviceInterface, Object serviceSupplier)
            throws RegistrationException, MortenServiceException {
        return mortenJpaNodeManager.unregistService(serviceInterface, serviceSupplier);
    }

    public void registNamedService(String serviceName, Class<?> serviceInterface, Object serviceSupplier) throws MortenServiceException {
        mortenJpaNodeManager.registNamedService(serviceName, serviceInterface, serviceSupplier);
    }

    public boolean unregistNamedService(String serviceName) throws MortenServiceException{
        return mortenJpaNodeManager.unregistNamedService(serviceName);
    }

    /**
     * Uses the same conversion as lookupService: a MortenServiceException becomes a
     * SengeeRuntimeException naming the service.
     */
    public Object lookupNamedService(String serviceName) {
        try {
            return mortenJpaNodeManager.lookupNamedService(serviceName);
        }catch (MortenServiceException e){
            throw new SengeeRuntimeException(String.format("lookup named service '%s' failed!", serviceName));
        }
    }

    /**
     * A null key returns null before the lock is taken. An unknown namespace, an unknown key and a
     * key stored with a null value all give null. Example: getProperty(null, "a") reads
     * contextProperties["global"]["a"].
     */
    public Object getProperty(String namespace, String key){
        if(key == null){
            return null;
        }
        if(namespace == null){
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if(propMap != null) {
                return propMap.get(key);
            }else{
                return null;
            }
        }
    }

    /**
     * Put-if-absent done atomically under the lock: the stored value wins over the argument.
     * Example: ("ns","k","v1") stores and returns v1, then ("ns","k","v2") returns v1. Because
     * containsKey is used, a key stored with null keeps its null and returns it.
     */
    public Object getAndSetProperty(String namespace, String key, Object value){
        if(key == null){
            return null;
        }
        if(namespace == null){
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if(propMap == null){
                propMap = new HashMap<>();
                contextProperties.put(namespace, propMap);
            }
            if(propMap.containsKey(key)){
                return propMap.get(key);
            }else{
                propMap.put(key, value);
                return value;
            }
        }
    }

    /**
     * The duplicate test is get(key) != null, so a key mapped to null may be overwritten, while a
     * key mapped to a non-null value throws DuplicatedResourceException and leaves the map
     * unchanged. A null key is ignored without error.
     */
    public void addProperty(String namespace, String key, Object value){
        if(key == null){
            return;
        }
        if(namespace == null){
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if(propMap == null){
                propMap = new HashMap<>();
                contextProperties.put(namespace, propMap);
            }
            if(propMap.get(key) != null){
                throw new DuplicatedResourceException(String.format("The key '%s' has been existed!", key));
            }
            propMap.put(key, value);
        }
    }

    /**
     * Returns the removed value, or null if there was none. The namespace map stays in place even
     * when it becomes empty.
     */
    public Object removeProperty(String namespace, String key){
        if(key == null){
            return null;
        }
        if(namespace == null){
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            Map<String, Object> propMap = contextProperties.get(namespace);
            if(propMap == null){
                return null;
            }else{
                return propMap.remove(key);
            }
        }
    }

    /**
     * A null namespace returns null here instead of reading NS_GLOBAL. The live inner map is
     * returned, not a copy, so callers see and make later changes outside the lock.
     */
    public Map<String, Object> getProperties(String namespace){
        if(namespace == null){
            return null;
        }
        if(namespace == null){
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            return contextProperties.get(namespace);
        }
    }

    /**
     * Drops every key of the namespace at once; a null namespace does nothing.
     */
    public void clearProperties(String namespace){
        if(namespace == null){
            return;
        }
        if(namespace == null){
            namespace = NS_GLOBAL;
        }
        synchronized (contextProperties) {
            contextProperties.remove(namespace);
        }
    }

    public void registCloseable(Closeable resource){
        if(resource == null){
            return;
        }
        closeableSet.add(resource);
    }

    /**
     * Each close is attempted in turn, and any Throwable is swallowed so that one failing resource
     * does not stop the rest. The set is not emptied, so a later call closes the same resources
     * again.
     */
    public void destroyCloseables(){
        for(Closeable closeable : closeableSet){
            try{
                closeable.close();
            }catch (Throwable e){
            }
        }
    }
}
