/*
 * Operator descriptor contract that adds one boolean query, isSelfControler.
 */
package org.gardavan.sengee.opd;

public interface ContainerOperatorDescriptor extends OperatorDescriptor {

	public boolean isSelfControler();
}
