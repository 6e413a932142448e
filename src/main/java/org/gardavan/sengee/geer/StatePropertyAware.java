/*
 * Contract for an object that keeps state properties per operator, with lookup, set and remove by
 * operator id and name.
 */
package org.gardavan.sengee.geer;

import java.io.Serializable;
import java.util.List;

public interface StatePropertyAware {
	List<StateProperty> getStateProperties(String operatorId);

	StateProperty getStateProperty(String operatorId, String name,
			Serializable value);

	void setStateProperty(String operatorId, String name, Serializable value);

	boolean removeStateProperty(String operatorId, String name);
}
