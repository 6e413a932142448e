/*
 * Persistent definition of a process job that records its scheduling settings (trigger, priority,
 * parallelism, timeout, task storage cycle), the process graph it runs and the group it belongs
 * to. JOINED inheritance stores these columns in their own table, joined to the inherited resource
 * row. Jobs form a tree through the parent reference and the child job set. Each job also owns a
 * set of GeeProcessTask rows, whose own processJob field writes the link. The constructor tags the
 * resource type and fills defaults for every setting except the trigger type.
 */
package org.gardavan.sengee.domain.core;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Index;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.gardavan.base.interfaces.Available;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.wangee.job.JobPriority;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "GEE_PROC_JOB", indexes = { @Index(name = "IDX_GEE_PJ_ID", columnList = "RES_ID"), @Index(name = "IDX_GEE_PJ_TRI_TYPE", columnList = "TRIGGER_TYPE") })
@Inheritance(strategy = InheritanceType.JOINED)
public class GeeProcessJob extends GeeResource implements Available, GroupedResourceAware {
	// These strings must equal the Java field names graphType, computionFramework and triggerType,
	// so renaming one of those fields means changing its constant as well.
	public static final String FIELD_GRAPH_TYPE = "graphType";
	public static final String FIELD_CFW = "computionFramework";
	public static final String FIELD_TRIGGER_TYPE = "triggerType";

	private static final long serialVersionUID = 1L;

	@Column(name = "START_TIME", nullable = true, length = 11)
	private Date startTime;

	@Column(name = "END_TIME", nullable = true, length = 11)
	private Date endTime;

	@Column(name = "GRAPH_TYPE", length = 32)
	private String graphType;

	// Stored by constant name, so renaming a ComputionFramework constant leaves existing rows with
	// a value that no longer matches any constant.
	@Enumerated(EnumType.STRING)
	@Column(name = "CMP_FMWK", length = 32)
	private ComputionFramework computionFramework;

	@Column(name = "DBG_MODE", length = 32)
	private boolean debugMode;

	@Column(name = "BK_SUPPORTED", length = 32)
	private boolean breakpointSupported;

	// MaterializedClobType maps the CLOB column to a plain String, so the whole sub-graph text is
	// read into memory with the entity.
	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "SUB_GRAPH")
	private String subGraph;

	// The column is non-null, but the constructor leaves this field null, so setTriggerType must
	// be called before the job is first saved.
	@Column(name = "TRIGGER_TYPE", nullable = false, length = 16)
	@Enumerated(EnumType.STRING)
	private JobTriggerType triggerType;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedClobType")
	@Column(name = "JOB_TRIGGER")
	private String trigger;

	// Starts at 1 from the constructor.
	@Column(name = "PARALLELS")
	private int parallels;

	// ORDINAL stores the constant's position (0, 1, 2, ...) rather than its name, so inserting or
	// reordering JobPriority constants silently changes the meaning of rows already saved.
	@Column(name = "PRIORITY", nullable = false, length = 1)
	@Enumerated(EnumType.ORDINAL)
	private JobPriority priority;

	@Column(name = "RUNNING_TIMEOUT")
	private long runningTimeout;

	@Column(name = "ST_CYCLE")
	private long taskStorageCycle;

	// Lazy: the profile is fetched on first access, which needs the persistence session to still
	// be open.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "JSP_ID")
	private JobScheduleProfile jobScheduleProfile;

	// The owning side of the job tree: PARENT_ID is written only from this field. A job added to a
	// parent's processJobs set is not linked in the database unless setParent is also called on
	// it.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARENT_ID")
	private GeeProcessJob parent;

	// Inverse side of GeeProcessTask.processJob, which writes JOB_ID. Because of CascadeType.ALL,
	// persisting, merging or removing this job does the same to every task in the set.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "processJob")
	private Set<GeeProcessTask> processTasks;

	// Inverse of parent; CascadeType.ALL carries persist, merge and remove down to each child job,
	// and from there recursively to its own children and tasks.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	private Set<GeeProcessJob> processJobs;

	// Eager: the process graph is loaded with every job, including jobs reached through a task's
	// eager processJob link.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "PROCESS_ID")
	private GeeProcessGraph processGraph;

	// A 24-character id kept as a plain column, not a mapped relation, so nothing in this mapping
	// checks that it refers to an existing row.
	@Column(name = "MEMENTO_ID", length = 24)
	private String processGraphMementoId;

	// Transient: never written to the database. Every instance starts with the empty set from the
	// constructor.
	@Transient
	private Set<GeeBreakpoint> breakpoints;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "GROUP_ID")
	private GeeGroup group;

	// Defaults for a new job: debug off, breakpoints allowed, one parallel run, normal priority,
	// timeout and storage cycle taken from SengeeConstants, and empty task, child and breakpoint
	// sets so callers can add to them without a null check.
	public GeeProcessJob() {
		setResourceType("/PrcJob");
		debugMode = false;
		breakpointSupported = true;
		parallels = 1;
		priority = JobPriority.PROCESS_PRIORITY_NORMAL;
		runningTimeout = SengeeConstants.MAX_EXPECTED_RUNTIME;
		taskStorageCycle = SengeeConstants.INFINITE;
		processTasks = new HashSet<GeeProcessTask>();
		processJobs = new HashSet<GeeProcessJob>();
		breakpoints = new HashSet<GeeBreakpoint>();
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getGraphType() {
		return graphType;
	}

	public void setGraphType(String graphType) {
		this.graphType = graphType;
	}

	public ComputionFramework getComputionFramework() {
		return computionFramework;
	}

	public void setComputionFramework(ComputionFramework computionFramework) {
		this.computionFramework = computionFramework;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isBreakpointSupported() {
		return breakpointSupported;
	}

	public void setBreakpointSupported(boolean breakpointSupported) {
		this.breakpointSupported = breakpointSupported;
	}

	public String getSubGraph() {
		return subGraph;
	}

	public void setSubGraph(String subGraph) {
		this.subGraph = subGraph;
	}

	public JobTriggerType getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(JobTriggerType triggerType) {
		this.triggerType = triggerType;
	}

	public String getTrigger() {
		return trigger;
	}

	public void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public int getParallels() {
		return parallels;
	}

	public void setParallels(int parallels) {
		this.parallels = parallels;
	}

	public JobPriority getPriority() {
		return priority;
	}

	public void setPriority(JobPriority priority) {
		this.priority = priority;
	}

	public long getRunningTimeout() {
		return runningTimeout;
	}

	public void setRunningTimeout(long runningTimeout) {
		this.runningTimeout = runningTimeout;
	}

	public long getTaskStorageCycle() {
		return taskStorageCycle;
	}

	public void setTaskStorageCycle(long taskStorageCycle) {
		this.taskStorageCycle = taskStorageCycle;
	}

	public JobScheduleProfile getJobScheduleProfile() {
		return jobScheduleProfile;
	}

	public void setJobScheduleProfile(JobScheduleProfile jobScheduleProfile) {
		this.jobScheduleProfile = jobScheduleProfile;
	}

	public GeeProcessJob getParent() {
		return parent;
	}

	public void setParent(GeeProcessJob parent) {
		this.parent = parent;
	}

	public Set<GeeProcessTask> getProcessTasks() {
		return processTasks;
	}

	public void setProcessTasks(Set<GeeProcessTask> processTasks) {
		this.processTasks = processTasks;
	}

	public Set<GeeProcessJob> getProcessJobs() {
		return processJobs;
	}

	public void setProcessJobs(Set<GeeProcessJob> processJobs) {
		this.processJobs = processJobs;
	}

	public GeeProcessGraph getProcessGraph() {
		return processGraph;
	}

	public void setProcessGraph(GeeProcessGraph processGraph) {
		this.processGraph = processGraph;
	}

	public String getProcessGraphMementoId() {
		return processGraphMementoId;
	}

	public void setProcessGraphMementoId(String processGraphMementoId) {
		this.processGraphMementoId = processGraphMementoId;
	}

	public Set<GeeBreakpoint> getBreakpoints() {
		return breakpoints;
	}

	public void setBreakpoints(Set<GeeBreakpoint> breakpoints) {
		this.breakpoints = breakpoints;
	}

	@Override
	public GeeGroup getGroup() {
		return group;
	}

	@Override
	public void setGroup(GeeGroup group) {
		this.group = group;
	}
}
