/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): client of the gateway's
   synchronisation, used only in running.mode=server, which is not rebuilt here. */
package org.gardavan.footstone.auth.client;

public interface GatewaySynchronizeService {
}
