/*
 * Persists a resource cluster: its type, a service address and a free-text property block. With
 * joined inheritance, subclasses keep their own tables joined to GEE_RES_CLUSTER by the shared id.
 * Queues and nodes are held only in memory and are not written by persistence.
 */
package org.gardavan.sengee.domain.clu;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.resclu.ResourceQueue;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_RES_CLUSTER", indexes = @Index(name = "IDX_GEE_RESCLU_ID", columnList = "RES_ID"))
@Inheritance(strategy = InheritanceType.JOINED)
public class ResourceCluster extends GeeResource {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored by enum name, so renaming a ResourceClusterType constant breaks existing rows.
	 */
	@Column(name = "RES_CLU_TYPE", length = 32)
	@Enumerated(EnumType.STRING)
	private ResourceClusterType clusterType;

	@Column(name = "SVC_ADDR", length = 128)
	private String serviceAddress;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "PROPS")
	private String props;

	@Transient
	private List<ResourceQueue> resourceQueues;

	@Transient
	private List<ResourceClusterNode> clusterNodes;

	/**
	 * Tags each new instance with resource type "/ResCluster" and starts both in-memory lists
	 * empty. The provider also calls this constructor when loading a row, so the lists begin empty
	 * after loading too.
	 */
	public ResourceCluster() {
		setResourceType("/ResCluster");
		this.resourceQueues = new LinkedList<ResourceQueue>();
		this.clusterNodes = new LinkedList<ResourceClusterNode>();
	}

	public ResourceClusterType getClusterType() {
		return clusterType;
	}

	public void setClusterType(ResourceClusterType clusterType) {
		this.clusterType = clusterType;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	public List<ResourceQueue> getResourceQueues() {
		return resourceQueues;
	}

	/**
	 * Accepts null, which replaces the list the constructor created.
	 */
	public void setResourceQueues(List<ResourceQueue> resourceQueues) {
		this.resourceQueues = resourceQueues;
	}

	public List<ResourceClusterNode> getClusterNodes() {
		return clusterNodes;
	}

	public void setClusterNodes(List<ResourceClusterNode> clusterNodes) {
		this.clusterNodes = clusterNodes;
	}
}
