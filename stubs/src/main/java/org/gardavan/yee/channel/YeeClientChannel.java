/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): a client's channel to Yee RPC servers. */
package org.gardavan.yee.channel;

public interface YeeClientChannel {

    String getSourceId();
}
