/*
 * A named provider that answers text queries about configuration. Operators look it up by name in
 * supporterMap.
 */
package org.gardavan.sengee.opd;

public interface ConfigSupporter {

	public String getName();

	public String getSupportInfo(String params);
}
