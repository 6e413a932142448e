/*
 * Implements RemoteServiceManager over a Yee client service gate built on a Netty client channel.
 * Each constructor creates the channel and opens the gate at once, so a connection failure shows
 * up as a ConnectionException from construction. On return the object is ready for lookups.
 * Lookups, delegation and named-service registration all go to that one gate. Checked
 * communication and registration errors are rethrown as SengeeRuntimeException.
 */
package org.gardavan.sengee.cluster.srv;

import java.util.Properties;

import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.exception.ServiceRegistrationException;
import org.gardavan.sengee.service.RemoteServiceManager;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.yee.channel.YeeClientChannel;
import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.exception.ConnectionException;
import org.gardavan.yee.exception.RegistrationException;
import org.gardavan.yee.netty.channel.NettyClientChannel;
import org.gardavan.yee.rpc.client.YeeClientServiceGate;

public class YeeServiceManager implements RemoteServiceManager
{
    protected YeeClientServiceGate clientServiceGate;

    /**
     * Uses a generated source id, YSM plus a compressed UUID, and passes the properties to both
     * the channel and the gate.
     */
    public YeeServiceManager(Properties properties) throws ConnectionException
    {
        YeeClientChannel clientChannel = new NettyClientChannel(
                "YSM" + UUIDUtils.compressedUUID(), properties);
        clientServiceGate = new YeeClientServiceGate(clientChannel, properties);
        clientServiceGate.open();
    }

    /**
     * Uses the caller's source id and gives the properties only to the channel, not to the gate.
     */
    public YeeServiceManager(String sourceId, Properties properties)
            throws ConnectionException
    {
        YeeClientChannel clientChannel = new NettyClientChannel(sourceId,
                properties);
        clientServiceGate = new YeeClientServiceGate(clientChannel);
        clientServiceGate.open();
    }

    @Override
    public <T> T lookupService(Class<?> aClass)
    {
        try
        {
            // The cast to T is unchecked, so a mismatched type fails only where the caller assigns
            // the result.
            return (T) clientServiceGate.lookup(aClass);
        }
        catch (CommunicationException e)
        {
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public <T> T lookupNamedService(String serviceName)
    {
        try
        {
            // Same unchecked cast as lookupService, keyed by name instead of by interface.
            return (T) clientServiceGate.lookupNamedService(serviceName);
        }
        catch (CommunicationException e)
        {
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public <T> T delegate(Object callbackObject, Class<?> delegatedClass)
    {
        return (T) clientServiceGate.delegate(callbackObject, delegatedClass);
    }

    @Override
    public <T> T undelegate(Object delegateObject)
    {
        return (T) clientServiceGate.undelegate(delegateObject);
    }

    @Override
    public void registNamedService(String serviceName, Class<?> serviceInterface, Object serviceSupplier) throws ServiceRegistrationException
    {
        try
        {
            clientServiceGate.registNamedService(serviceName,serviceInterface,serviceSupplier);
        }
        catch (RegistrationException e)
        {
            // Registration failures leave as the unchecked SengeeRuntimeException rather than the
            // declared ServiceRegistrationException; unregistering behaves the same way.
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public boolean unregistNamedService(String serviceName) throws ServiceRegistrationException
    {
        try
        {
            return clientServiceGate.unregistNamedService(serviceName);
        }
        catch (RegistrationException e)
        {
            throw new SengeeRuntimeException(e);
        }
    }
}
