/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): the node configuration service, declared
   as a bean by the server; nothing is asked of it. */
package org.gardavan.morten.node.service;

public interface NodeConfigurationService {
}
