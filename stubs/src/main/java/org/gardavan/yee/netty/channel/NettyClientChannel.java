/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): client channel naming the Yee servers of
   "yc.cli.servers". This build has no network RPC, so the channel only keeps its settings. */
package org.gardavan.yee.netty.channel;

import java.util.Properties;

import org.gardavan.yee.channel.YeeClientChannel;
import org.gardavan.yee.exception.ConnectionException;

public class NettyClientChannel implements YeeClientChannel {
    public static final String PROP_SERVERS = "yc.cli.servers";

    protected String sourceId;
    protected Properties properties;

    public NettyClientChannel(String sourceId, Properties properties) throws ConnectionException {
        this.sourceId = sourceId;
        this.properties = properties;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    public String getServers() {
        return properties.getProperty(PROP_SERVERS);
    }
}
