/*
 * Finds services for event generators through a MortenJpaNodeManager, by type or by name. It turns
 * the manager's MortenServiceException into an unchecked SengeeRuntimeException. EventCenter
 * requires one of these and passes it to every generator it starts.
 */
package org.gardavan.sengee.ec;

import org.apache.commons.lang3.Validate;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.exception.SengeeRuntimeException;

/**
 * Sengee事件生成器上下文
 * 
 *
 */
public class SengeeEventGeneratorContext implements EventGeneratorContext {
    protected MortenJpaNodeManager mortenJpaNodeManager;

    public SengeeEventGeneratorContext(
            MortenJpaNodeManager mortenJpaNodeManager) {
        Validate.notNull(mortenJpaNodeManager,
                "mortenJpaNodeManager is null!");
        this.mortenJpaNodeManager = mortenJpaNodeManager;
    }

    @Override
    public Object lookupService(Class<?> serviceType) {
        try {
            // On failure the new exception's message names the requested type; the caught
            // exception is not attached as its cause.
            return mortenJpaNodeManager.lookup(serviceType);
        } catch (MortenServiceException e) {
            throw new SengeeRuntimeException(
                    String.format("lookup service '%s' failed!",
                            serviceType.getName()));
        }
    }

    @Override
    public Object lookupNamedService(String serviceName) {
        try {
            // Same as the typed lookup: the message names the service, and the caught exception is
            // not passed on.
            return mortenJpaNodeManager.lookupNamedService(serviceName);
        } catch (MortenServiceException e) {
            throw new SengeeRuntimeException(
                    String.format("lookup named service '%s' failed!",
                            serviceName));
        }
    }
}
