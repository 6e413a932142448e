/*
 * Contract to look up services by class or by named id, and to delegate or undelegate objects.
 */
package org.gardavan.sengee.service;

public interface RemoteServiceFinder
{
    <T> T lookupService(Class<?> serviceClazz);

    <T> T lookupNamedService(String namedServiceId);

    <T> T delegate(Object delegation, Class<?> serviceClazz);

    <T> T undelegate(Object service);
}
