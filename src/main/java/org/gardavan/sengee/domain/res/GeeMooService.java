/*
 * JPA entity that stores one deployed model service as a row of GEE_MOO_SERVICE, adding model
 * category and type, REST URL, node id, model document id, model id and control state to the
 * fields inherited from GeeResource. It only holds state: each setter assigns its field directly
 * with no checks, so the column lengths (24 characters for the id columns, 1024 for the URL) are
 * enforced only by the database when the row is flushed.
 */
package org.gardavan.sengee.domain.res;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.gardavan.sengee.ctrl.ControlState;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.model.ModelCategory;

/**
 * The index is on RES_ID, which is not one of this class's own fields, so that column has to come
 * from the inherited GeeResource mapping.
 */
@Entity
@Table(name = "GEE_MOO_SERVICE", indexes = {
		@Index(name = "IDX_GEE_MOO_SVC_ID", columnList = "RES_ID") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeMooService extends GeeResource {

	private static final long serialVersionUID = 1L;

	// EnumType.STRING stores the constant's name, so renaming a ModelCategory constant leaves
	// existing rows that can no longer be read back.
	@Enumerated(EnumType.STRING)
	@Column(name = "MODEL_CAT", length = 128)
	protected ModelCategory modelCategory;

	@Column(name = "MODEL_TYPE", length = 128)
	private String modelType;

	@Column(name = "REST_URL", length = 1024)
	private String restUrl;

	@Column(name = "NODE_ID", length = 24)
	private String nodeId;

	// The field name and the column name differ, so JPQL queries must use modelDocId and native
	// SQL must use CONTENT_ID.
	@Column(name = "CONTENT_ID", length = 24)
	private String modelDocId; // document id of model

	// Stored by constant name like modelCategory, so ControlState constants must keep their names
	// for as long as rows use them.
	@Enumerated(EnumType.STRING)
	@Column(name = "STATE", length = 128)
	private ControlState state;

	@Column(name = "MODEL_ID", length = 24)
	private String modelId; // id of model

	public ModelCategory getModelCategory() {
		return modelCategory;
	}

	public void setModelCategory(ModelCategory modelCategory) {
		this.modelCategory = modelCategory;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getRestUrl() {
		return restUrl;
	}

	public void setRestUrl(String restUrl) {
		this.restUrl = restUrl;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getModelDocId() {
		return modelDocId;
	}

	public void setModelDocId(String modelDocId) {
		this.modelDocId = modelDocId;
	}

	public ControlState getState() {
		return state;
	}

	public void setState(ControlState state) {
		this.state = state;
	}

	public String getModelId() {
		return modelId;
	}
	
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
}
