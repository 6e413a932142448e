/*
 * JPA entity for a model service template, stored in GEE_MOO_SERVICE_TPL, which keeps only the
 * model category, model type and model document id. It has none of the URL, node, state or model
 * id columns that GeeMooService has. Its accessors read and write fields directly.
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

import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.model.ModelCategory;

@Entity
@Table(name = "GEE_MOO_SERVICE_TPL", indexes = {
		@Index(name = "IDX_GEE_MOO_SVC_TPL_ID", columnList = "RES_ID") })
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class GeeMooServiceTemplate extends GeeResource {

	private static final long serialVersionUID = 1L;

	// The category is stored by constant name in a column of up to 128 characters, the same
	// mapping GeeMooService uses.
	@Enumerated(EnumType.STRING)
	@Column(name = "MODEL_CAT", length = 128)
	protected ModelCategory modelCategory;

	@Column(name = "MODEL_TYPE", length = 128)
	private String modelType;

	// Mapped to CONTENT_ID, so native SQL must use that name rather than the field name.
	@Column(name = "CONTENT_ID", length = 24)
	private String modelDocId; // document id of model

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

	public String getModelDocId() {
		return modelDocId;
	}

	public void setModelDocId(String modelDocId) {
		this.modelDocId = modelDocId;
	}
}
