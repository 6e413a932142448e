/*
 * Reads an entity name and an entity id from a group parameter, under the keys entityName and
 * entityId, once at construction. It exposes both read-only, without setters, and does not keep
 * the group parameter.
 */
package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.gardavan.configx.parameter.GroupParameter;

public class EntityParameter implements Serializable {
	public static final String PARAM_ENTITY_NAME = "entityName";
	public static final String PARAM_ENTITY_ID = "entityId";
	protected String entityName;
	protected String entityId;

	public EntityParameter(GroupParameter groupParameter) {
		super();
		this.entityName = groupParameter.getParameterValue(PARAM_ENTITY_NAME);
		this.entityId = groupParameter.getParameterValue(PARAM_ENTITY_ID);
	}

	public String getEntityName() {
		return entityName;
	}

	public String getEntityId() {
		return entityId;
	}
}
