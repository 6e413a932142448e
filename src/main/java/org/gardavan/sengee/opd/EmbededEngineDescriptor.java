/*
 * A descriptor that gives the name of its computation framework as a string.
 */
package org.gardavan.sengee.opd;

public interface EmbededEngineDescriptor {

	public String getComputionFramework();
}
