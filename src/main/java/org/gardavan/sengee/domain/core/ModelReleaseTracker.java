/*
 * Persistent record that ties together a graph id, a job id, an operator id and a model id, all
 * kept as plain 24-character strings. None of these is a mapped relation, so neither the mapping
 * nor cascading keeps them consistent with the rows they name.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import org.gardavan.util.bizo.UUIDUtils;

@Entity
@Table(name = "GEE_MOD_RELEASE_TRACKER", indexes = { @Index(name = "IDX_GEE_MOD_RELEASE_ID", columnList = "TRK_ID") })
public class ModelReleaseTracker implements Serializable {
	private static final long serialVersionUID = 1L;

	// Generated in Java by UUIDUtils.compressedUUID() when the object is constructed. A stored
	// row's key replaces it on load.
	@Id
	@Column(name = "TRK_ID", length = 24)
	private String id;

	@Column(name = "GRAPH_ID", length = 24)
	private String graphId;

	@Column(name = "JOB_ID", length = 24)
	private String jobId;

	@Column(name = "OP_ID", length = 24)
	private String opId;

	@Column(name = "MODEL_ID", length = 24)
	private String modelId;

	public ModelReleaseTracker() {
		id = UUIDUtils.compressedUUID();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGraphId() {
		return graphId;
	}

	public void setGraphId(String graphId) {
		this.graphId = graphId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
}
