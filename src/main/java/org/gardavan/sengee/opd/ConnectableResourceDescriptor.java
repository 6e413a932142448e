/*
 * A resource descriptor that reports whether a connection test succeeds.
 */
package org.gardavan.sengee.opd;

public interface ConnectableResourceDescriptor {

	public boolean testConnection();

}
