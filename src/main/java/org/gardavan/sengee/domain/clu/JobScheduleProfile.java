/*
 * Persists a job schedule profile: the cluster type it targets, an owner id, two property texts
 * for dispatching and running, and links to a primary and a secondary resource quota descriptor.
 * Both links are to-one references, so many profiles can share one descriptor row.
 */
package org.gardavan.sengee.domain.clu;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.domain.core.PropResource;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_JSCH_PROFILE", indexes = @Index(name = "IDX_GEE_JSCH_PROF_ID", columnList = "RES_ID"))
public class JobScheduleProfile extends PropResource {
	/**
	 * Stored as the enum constant's name, so renaming a ResourceClusterType constant leaves
	 * existing rows unreadable.
	 */
	@Column(name = "RES_CLU_TYPE", length = 32)
	@Enumerated(EnumType.STRING)
	private ResourceClusterType resourceClusterType;

	@Column(name = "OWNER_ID", length = 24)
	private String ownerId;

	/**
	 * Stored as a CLOB but exposed as a plain String, so the whole text is loaded with the entity.
	 */
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "D_PROPS")
	private String dispatchProps;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "R_PROPS")
	private String runningProps;

	/**
	 * Uses the JPA default eager fetch for many-to-one, so loading a profile also loads this
	 * descriptor; CR_ID may be null.
	 */
	@ManyToOne
	@JoinColumn(name = "CR_ID")
	private ResourceQuotaDescriptor computionResource;

	/**
	 * Optional second descriptor in column SCR_ID, also fetched eagerly by default.
	 */
	@ManyToOne
	@JoinColumn(name = "SCR_ID")
	private ResourceQuotaDescriptor secondaryComputionResource;

	public ResourceClusterType getResourceClusterType() {
		return resourceClusterType;
	}

	public void setResourceClusterType(ResourceClusterType resourceClusterType) {
		this.resourceClusterType = resourceClusterType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getDispatchProps() {
		return dispatchProps;
	}

	public void setDispatchProps(String dispatchProps) {
		this.dispatchProps = dispatchProps;
	}

	public String getRunningProps() {
		return runningProps;
	}

	public void setRunningProps(String runningProps) {
		this.runningProps = runningProps;
	}

	public ResourceQuotaDescriptor getComputionResource() {
		return computionResource;
	}

	public void setComputionResource(ResourceQuotaDescriptor computionResource) {
		this.computionResource = computionResource;
	}

	public ResourceQuotaDescriptor getSecondaryComputionResource() {
		return secondaryComputionResource;
	}

	public void setSecondaryComputionResource(
			ResourceQuotaDescriptor secondaryComputionResource) {
		this.secondaryComputionResource = secondaryComputionResource;
	}
}
