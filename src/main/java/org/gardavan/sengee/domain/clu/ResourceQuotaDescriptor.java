/*
 * Persists a resource quota descriptor that belongs to one resource cluster through RESCLU_ID and
 * carries a tag string in OYEZ_TAG; job schedule profiles refer to it.
 */
package org.gardavan.sengee.domain.clu;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.gardavan.domain.core.PropResource;

@Entity
@Table(name = "GEE_RES_QUTOA_DESC", indexes = @Index(name = "IDX_GEE_RES_QUOTA_DESC_ID", columnList = "RES_ID"))
public class ResourceQuotaDescriptor extends PropResource {

	@Column(name = "OYEZ_TAG", length = 128)
	private String oyezNodesTag;

	/**
	 * Lazy, so the cluster row is read only when first accessed; many descriptors may share one
	 * cluster.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "RESCLU_ID")
	private ResourceCluster resourceCluster;

	public String getOyezNodesTag() {
		return oyezNodesTag;
	}

	public void setOyezNodesTag(String oyezNodesTag) {
		this.oyezNodesTag = oyezNodesTag;
	}

	public ResourceCluster getResourceCluster() {
		return resourceCluster;
	}

	public void setResourceCluster(ResourceCluster resourceCluster) {
		this.resourceCluster = resourceCluster;
	}
}
