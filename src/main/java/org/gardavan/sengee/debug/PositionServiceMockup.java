/*
 * Keeps service URLs per target id in memory: addServiceUrl appends to the target's list, creating
 * it on first use and keeping duplicates in insertion order, and getServiceUrls returns that list
 * itself or null for an unknown target.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.opa.PositionService;

public class PositionServiceMockup implements PositionService {

	protected Map<String, List<String>> svcUrlMap = new HashMap<String, List<String>>();

	@Override
	public List<String> getServiceUrls(String targetId) {
		return svcUrlMap.get(targetId);
	}

	public void addServiceUrl(String targetId, String serviceUrl) {
		List<String> urls = svcUrlMap.get(targetId);
		if (urls == null) {
			urls = new LinkedList<String>();
			svcUrlMap.put(targetId, urls);
		}
		urls.add(serviceUrl);
	}

}
