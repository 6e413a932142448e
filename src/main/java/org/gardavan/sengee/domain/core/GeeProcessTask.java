/*
 * Persistent record of one run of a process job. It holds the run's timestamps, running state, the
 * graph XML before and after the run, a variables JSON, error details and the computing resource
 * quota used, and it links back to its GeeProcessJob through JOB_ID. The constructor generates the
 * id in Java, so every instance has its key before it is saved. Other tasks are referenced only by
 * id strings. The table indexes support lookups by group URI, creation time, run start, storage
 * expiry, related task, and state combined with creation time.
 */
package org.gardavan.sengee.domain.core;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.gardavan.sengee.domain.GroupedUriAware;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.clu.ResourceQuotaDescriptor;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.wangee.job.RunningState;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_PROC_TASK", indexes = { @Index(name = "IDX_GPT_G_URI", columnList = "GROUP_URI"),
		@Index(name = "IDX_GEE_PT_CTIME", columnList = "CREATED_TIME"), @Index(name = "IDX_GEE_PT_REL_TASK_ID", columnList = "REL_TASK_ID"),
		@Index(name = "IDX_GEE_PT_RTIME", columnList = "RUN_START_TIME"), @Index(name = "IDX_GEE_PT_STORE_EXP_TIME", columnList = "STORE_EXP_TIME"),
		@Index(name = "IDX_GEE_PT_STATE_CTIME", columnList = "OT_STATE,CREATED_TIME") })
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeProcessTask implements GroupedUriAware {
	private static final long serialVersionUID = 1L;

	// Filled by the constructor from UUIDUtils.compressedUUID(), not by the database. The column
	// holds at most 24 characters, so any id passed to setId must fit. On load, the persisted
	// value replaces the generated one.
	@Id
	@Column(name = "PT_ID", length = 24)
	private String id;

	@Column(name = "JOB_TYPE", length = 32)
	private String jobType;

	@Column(name = "CREATED_TIME")
	private Date createdTime;

	@Column(name = "RUN_START_TIME")
	private Date runStartTime;

	@Column(name = "RUN_END_TIME")
	private Date runEndTime;

	// Indexed on its own, so rows can be searched by this expiry time.
	@Column(name = "STORE_EXP_TIME")
	private Date storageExpiredTime;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "VARIABLES_JSON")
	private String variablesJson;

	// The graph XML and the new graph XML are kept in two separate CLOB columns.
	// MaterializedClobType reads each one fully into a String.
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "GRAPH_XML")
	private String graphXml;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "NEW_GRAPH_XML")
	private String newGraphXml;

	@Column(name = "EVT_TRIGGER", length = 256)
	private String eventTrigger;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "USED_RESOURCES")
	private String usedResources;

	// Non-null, but the constructor leaves it unset, so a state must be assigned before saving.
	// The composite index (OT_STATE, CREATED_TIME) supports filtering by state and then ordering
	// or ranging by creation time.
	@Column(name = "OT_STATE", nullable = false, length = 16)
	@Enumerated(EnumType.STRING)
	private RunningState state;

	@Column(name = "TCK_URL", length = 512)
	private String trackUrl;

	@Column(name = "E_OPID", length = 128)
	private String erroOperatorId;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "E_MSG")
	private String errorMessage;

	// Non-null with no default, like the same field on GeeProcessJob, so it must be set before the
	// task is saved.
	@Column(name = "TRIGGER_TYPE", nullable = false, length = 16)
	@Enumerated(EnumType.STRING)
	private JobTriggerType triggerType;

	// Owning side of GeeProcessJob.processTasks: JOB_ID is written from this field, not from the
	// job's set. Eager fetching loads the job with every task, and that job in turn eagerly loads
	// its process graph and group.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "JOB_ID")
	private GeeProcessJob processJob;

	// Plain id strings rather than mapped relations, so neither cascading nor foreign-key checks
	// come from this mapping.
	@Column(name = "REL_TASK_ID")
	private String relatedTaskId;

	@Column(name = "REDO_TASK_ID")
	private String redoTaskId;

	@Column(name = "SPACE_ID", length = 128)
	private String resourceSpace;

	@Column(name = "GROUP_URI", length = 384)
	private String groupUri;

	// No fetch type is given, so the JPA default for many-to-one applies and the quota descriptor
	// is loaded eagerly.
	@ManyToOne
	@JoinColumn(name = "CR_ID")
	private ResourceQuotaDescriptor computingResource;

	// Both sets are transient: they are never stored, and every instance starts with the empty
	// sets from the constructor.
	@Transient
	private Set<GeeOperatorTracker> operateTrackers;

	@Transient
	private Set<GeeIOAction> ioActions;

	public GeeProcessTask() {
		id = UUIDUtils.compressedUUID();
		operateTrackers = new HashSet<GeeOperatorTracker>();
		ioActions = new HashSet<GeeIOAction>();
	}

	public JobTriggerType getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(JobTriggerType triggerType) {
		this.triggerType = triggerType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public Date getRunStartTime() {
		return runStartTime;
	}

	public void setRunStartTime(Date runStartTime) {
		this.runStartTime = runStartTime;
	}

	public Date getRunEndTime() {
		return runEndTime;
	}

	public void setRunEndTime(Date runEndTime) {
		this.runEndTime = runEndTime;
	}

	public Date getStorageExpiredTime() {
		return storageExpiredTime;
	}

	public void setStorageExpiredTime(Date storageExpiredTime) {
		this.storageExpiredTime = storageExpiredTime;
	}

	public String getVariablesJson() {
		return variablesJson;
	}

	public void setVariablesJson(String variablesJson) {
		this.variablesJson = variablesJson;
	}

	public String getGraphXml() {
		return graphXml;
	}

	public void setGraphXml(String graphXml) {
		this.graphXml = graphXml;
	}

	public String getEventTrigger() {
		return eventTrigger;
	}

	public void setEventTrigger(String eventTrigger) {
		this.eventTrigger = eventTrigger;
	}

	public String getUsedResources() {
		return usedResources;
	}

	public void setUsedResources(String usedResources) {
		this.usedResources = usedResources;
	}

	public RunningState getState() {
		return state;
	}

	public void setState(RunningState state) {
		this.state = state;
	}

	public String getTrackUrl() {
		return trackUrl;
	}

	public void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}

	public String getErroOperatorId() {
		return erroOperatorId;
	}

	public void setErroOperatorId(String erroOperatorId) {
		this.erroOperatorId = erroOperatorId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public GeeProcessJob getProcessJob() {
		return processJob;
	}

	public void setProcessJob(GeeProcessJob processJob) {
		this.processJob = processJob;
	}

	public String getRelatedTaskId() {
		return relatedTaskId;
	}

	public void setRelatedTaskId(String relatedTaskId) {
		this.relatedTaskId = relatedTaskId;
	}

	public String getRedoTaskId() {
		return redoTaskId;
	}

	public void setRedoTaskId(String redoTaskId) {
		this.redoTaskId = redoTaskId;
	}

	public ResourceQuotaDescriptor getComputingResource() {
		return computingResource;
	}

	public void setComputingResource(ResourceQuotaDescriptor computingResource) {
		this.computingResource = computingResource;
	}

	public Set<GeeOperatorTracker> getOperateTrackers() {
		return operateTrackers;
	}

	public void setOperateTrackers(Set<GeeOperatorTracker> operateTrackers) {
		this.operateTrackers = operateTrackers;
	}

	public Set<GeeIOAction> getIoActions() {
		return ioActions;
	}

	public void setIoActions(Set<GeeIOAction> ioActions) {
		this.ioActions = ioActions;
	}

	public String getResourceSpace() {
		return resourceSpace;
	}

	public void setResourceSpace(String resourceSpace) {
		this.resourceSpace = resourceSpace;
	}

	public String getNewGraphXml() {
		return newGraphXml;
	}

	public void setNewGraphXml(String newGraphXml) {
		this.newGraphXml = newGraphXml;
	}

	@Override
	public String getGroupUri() {
		return groupUri;
	}

	@Override
	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}
}
