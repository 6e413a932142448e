/*
 * Holds a cache point record: who operates it, which process memento it refers to, when it was
 * created, when its storage expires and who created it. Its id is assigned in the constructor, not
 * by a persistence generator.
 */
package org.gardavan.sengee.domain.core;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;

import org.gardavan.util.bizo.UUIDUtils;

public class GeeCachepoint implements Serializable {
	@Id
	@Column(name = "CACHE_ID", length = 24)
	private String id;

	/**
	 * Operator id, created time and creator are declared non-null, so set all three before the
	 * record is written.
	 */
	@Column(name = "BP_OPERATOR", nullable = false, length = 24)
	private String operatorId;

	@Column(name = "MEMENTO_ID")
	private String processMementoId;

	@Column(name = "CREATED_TIME", nullable = false, length = 11)
	private Date createdTime;

	@Column(name = "STORE_EXP_TIME")
	private Date storageExpiredTime;

	@Column(name = "CREATOR", nullable = false, length = 256)
	private String creator;

	/**
	 * Each new instance gets a fresh compressed UUID; setId can overwrite it.
	 */
	public GeeCachepoint() {
		this.id = UUIDUtils.compressedUUID();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getProcessMementoId() {
		return processMementoId;
	}

	public void setProcessMementoId(String processMementoId) {
		this.processMementoId = processMementoId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getStorageExpiredTime() {
		return storageExpiredTime;
	}

	public void setStorageExpiredTime(Date storageExpiredTime) {
		this.storageExpiredTime = storageExpiredTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
}
