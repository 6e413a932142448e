/*
 * A serializable pairing of a value of type T with the flow port it connects through. The
 * two-argument constructor rejects nulls, while the no-argument constructor and the setters leave
 * both fields open to null.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;
import org.gardavan.flowx.node.FlowPort;

@SuppressWarnings("serial")
public class InterfaceEntry<T> implements Serializable {
	protected T interfaceClazz;
	protected FlowPort connectionPort;

	/**
	 * Both fields stay null until the setters run; nothing checks them afterwards.
	 */
	public InterfaceEntry() {
	}

	public InterfaceEntry(T interfaceClazz, FlowPort connectionPort) {
		super();
		// Validate.notNull throws NullPointerException with the given message, so a null argument
		// fails before either field is assigned.
		Validate.notNull(interfaceClazz, "interfaceClazz is null!");
		Validate.notNull(connectionPort, "connectionPort is null!");
		this.interfaceClazz = interfaceClazz;
		this.connectionPort = connectionPort;
	}

	public T getInterfaceClazz() {
		return interfaceClazz;
	}

	public void setInterfaceClazz(T interfaceClazz) {
		this.interfaceClazz = interfaceClazz;
	}

	public FlowPort getConnectionPort() {
		return connectionPort;
	}

	public void setConnectionPort(FlowPort connectionPort) {
		this.connectionPort = connectionPort;
	}
}
