/*
 * Stands in for a service registry: every lookup, by type or by name, returns null.
 */
package org.gardavan.sengee.ec;

/**
 * 事件生成器上下文模拟器
 * 
 *
 */
public class EventGeneratorContextMockup implements EventGeneratorContext {

    @Override
    public Object lookupService(Class<?> serviceType) {
        return null;
    }

    @Override
    public Object lookupNamedService(String serviceName) {
        return null;
    }
}
