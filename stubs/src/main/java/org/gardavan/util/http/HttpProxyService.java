/* Stand-in for the org.gardavan.util library (absent, not served by any registry): where HTTP clients get proxies. */
package org.gardavan.util.http;

import java.util.Map;

public interface HttpProxyService {
    HttpProxy getProxiesByCondition(String condition);

    HttpProxy getProxiesByParameters(Map<String, Object> params);

    /** tells the service that the proxy failed */
    void notWorking(HttpProxy httpProxy);
}
