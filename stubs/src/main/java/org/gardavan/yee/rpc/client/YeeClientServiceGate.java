/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): client gate to remote Yee services. This
   build has no network RPC (the server's cluster is in process), so open() fails and the gate serves nothing. */
package org.gardavan.yee.rpc.client;

import java.util.Properties;

import org.gardavan.yee.channel.YeeClientChannel;
import org.gardavan.yee.exception.CommunicationException;
import org.gardavan.yee.exception.ConnectionException;
import org.gardavan.yee.exception.RegistrationException;
import org.gardavan.yee.netty.channel.NettyClientChannel;

public class YeeClientServiceGate {
    protected YeeClientChannel clientChannel;
    protected Properties properties;

    public YeeClientServiceGate(YeeClientChannel clientChannel) {
        this(clientChannel, new Properties());
    }

    public YeeClientServiceGate(YeeClientChannel clientChannel, Properties properties) {
        this.clientChannel = clientChannel;
        this.properties = properties;
    }

    public void open() throws ConnectionException {
        String servers = clientChannel instanceof NettyClientChannel
                ? ((NettyClientChannel) clientChannel).getServers() : null;
        throw new ConnectionException(String.format(
                "Source '%s' cannot connect to Yee servers '%s': this build has no Yee RPC, leave '%s' unset.",
                clientChannel.getSourceId(), servers, NettyClientChannel.PROP_SERVERS));
    }

    public Object lookup(Class<?> serviceInterface) throws CommunicationException {
        throw notOpen();
    }

    public Object lookupNamedService(String serviceName) throws CommunicationException {
        throw notOpen();
    }

    public Object delegate(Object callbackObject, Class<?> delegatedClass) {
        return callbackObject;
    }

    public Object undelegate(Object delegateObject) {
        return delegateObject;
    }

    public void registNamedService(String serviceName, Class<?> serviceInterface, Object serviceSupplier)
            throws RegistrationException {
        throw new RegistrationException(notOpen().getMessage());
    }

    public boolean unregistNamedService(String serviceName) throws RegistrationException {
        throw new RegistrationException(notOpen().getMessage());
    }

    protected CommunicationException notOpen() {
        return new CommunicationException(String.format("The gate of source '%s' is not open.",
                clientChannel.getSourceId()));
    }
}
