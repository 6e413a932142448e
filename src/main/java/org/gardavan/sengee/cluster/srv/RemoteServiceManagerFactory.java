/*
 * Chooses the remote service manager from properties: a YeeServiceManager when a server list is
 * configured, otherwise the mockup.
 */
package org.gardavan.sengee.cluster.srv;

import java.util.Properties;

import org.gardavan.sengee.debug.RemoteServiceManagerMockup;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.RemoteServiceManager;
import org.gardavan.yee.exception.ConnectionException;

public class RemoteServiceManagerFactory
{
    public static final String PROP_DUBBO_PROPS = "dubbo.props";

    public static RemoteServiceManager createRemoteServiceManager(
            Properties props)
    {
        // Only presence is tested, so even an empty value picks the Yee manager. That constructor
        // opens a connection, and a ConnectionException is rethrown unchecked.
        String yeeServers = props.getProperty("yc.cli.servers");
        if (yeeServers != null)
        {
            try
            {
                return new YeeServiceManager(props);
            }
            catch (ConnectionException e)
            {
                throw new SengeeRuntimeException(e);
            }
        }
        return new RemoteServiceManagerMockup();
    }
}
