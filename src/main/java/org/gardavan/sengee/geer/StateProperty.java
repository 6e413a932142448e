/*
 * Serializable piece of state keyed by an operator id and a name, with a value that can change
 * after construction. Two properties are equal only when operator id, name and value all match,
 * while the hash uses only the key pair.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.Validate;

public class StateProperty implements Serializable {
	protected String operatorId;
	protected String name;
	protected Serializable value;

	/**
	 * Validate.notEmpty throws NullPointerException for a null argument and
	 * IllegalArgumentException for an empty one, so both key parts are always non-empty.
	 */
	public StateProperty(String operatorId, String name) {
		Validate.notEmpty(operatorId, "operatorId is empty!");
		Validate.notEmpty(name, "name is empty!");
		this.operatorId = operatorId;
		this.name = name;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public String getName() {
		return name;
	}

	public Serializable getValue() {
		return value;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		// Leaves value out, so properties equal under equals always share a hash even as their
		// values change.
		return operatorId.hashCode() + name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StateProperty)) {
			return false;
		}
		StateProperty stateProperty = (StateProperty) obj;
		if (!stateProperty.getOperatorId().equals(operatorId)) {
			return false;
		}
		if (!stateProperty.getName().equals(name)) {
			return false;
		}
		// Objects.equals treats two null values as equal and a null against a non-null as unequal.
		return Objects.equals(stateProperty.value, value);
	}
}
