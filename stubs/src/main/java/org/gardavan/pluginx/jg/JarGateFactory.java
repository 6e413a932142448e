/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): builds the jar gate for the
   server's file system. */
package org.gardavan.pluginx.jg;

import java.io.IOException;

import org.gardavan.brackets.fs.BrokerFactory;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.footstone.auth.AuthSettingsService;

public class JarGateFactory {
    /**
     * On a local file system ("lfs" broker) the gate keeps its jars in the configuration's local
     * library folder. Other brokers (hdfs, ...) have no gate here.
     */
    public static JarGate createJarGate(JarGateConfiguration configuration,
            UflBrokerConfiguration brokerConfiguration, AuthSettingsService authSettingsService) throws IOException {
        String brokerType = brokerConfiguration == null ? null : brokerConfiguration.getBrokerType();
        if (brokerType == null || BrokerFactory.BROKER_TYPE_LOCAL.equalsIgnoreCase(brokerType)) {
            return new LocalJarGate(configuration.getLocalLibPath());
        }
        throw new IOException(String.format("Unsupported jar gate broker type '%s'!", brokerType));
    }
}
