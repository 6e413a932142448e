/*
 * Maps a service name to a list of URL strings.
 */
package org.gardavan.sengee.opa;

import java.util.List;

public interface PositionService {
	public List<String> getServiceUrls(String serviceName);
}
