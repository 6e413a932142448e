/*
 * An I/O operator descriptor that is polled for events; each poll returns rows as name-to-value
 * maps.
 */
package org.gardavan.sengee.opd;

import java.util.List;
import java.util.Map;

public interface EventDescriptor extends IOOperatorDescriptor {

	int getPollInterval();

	List<Map<String, Object>> poll();

}
