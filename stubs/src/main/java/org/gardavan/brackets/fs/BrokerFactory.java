/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): builds the broker a configuration
   names: "lfs" (local files under baseDir) or "hdfs" (a Hadoop file system). */
package org.gardavan.brackets.fs;

import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.ufl.hdfs.HdfsUFLBroker;
import org.gardavan.brackets.ufl.local.LocalUFLBroker;

public class BrokerFactory {
    public static final String BROKER_TYPE_LOCAL = "lfs";
    public static final String BROKER_TYPE_HDFS = "hdfs";

    /** The broker is not initialized yet; its URL is "<type>://<name>". */
    public static UniformFileBroker createBroker(UflBrokerConfiguration configuration) {
        String type = configuration.getBrokerType();
        String url = String.format("%s://%s", type, configuration.getBrokerName());
        if (BROKER_TYPE_LOCAL.equals(type)) {
            return new LocalUFLBroker(url, configuration.getBaseDir(), configuration.getProps());
        }
        if (BROKER_TYPE_HDFS.equals(type)) {
            return new HdfsUFLBroker(url, configuration.getBaseDir(), configuration.getProps());
        }
        throw new UnsupportedOperationException(String.format("Unsupported broker type '%s'!", type));
    }
}
