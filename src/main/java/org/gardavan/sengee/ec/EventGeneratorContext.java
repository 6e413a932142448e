package org.gardavan.sengee.ec;

/**
 * 事件生成器上下文
 * 
 *
 */
public interface EventGeneratorContext {
    /**
     * 查找服务
     * 
     * @param serviceType
     * @return
     */
    Object lookupService(Class<?> serviceType);

    /**
     * 查找命名服务
     * 
     * @param serviceName
     * @return
     */
    Object lookupNamedService(String serviceName);
}
