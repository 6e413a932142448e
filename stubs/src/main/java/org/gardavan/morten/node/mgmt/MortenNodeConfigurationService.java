/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): the node configuration service bean. */
package org.gardavan.morten.node.mgmt;

import org.gardavan.morten.node.service.NodeConfigurationService;

public class MortenNodeConfigurationService implements NodeConfigurationService {
}
