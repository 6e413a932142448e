/*
 * Describes one process job as it is sent over the REST API. It covers how the job is triggered
 * and scheduled (trigger type and expression, parallelism, priority, timeout, retention), how it
 * is debugged (breakpoint flag and set, debug id, start and end node ids), and which process graph
 * and version it belongs to. The constructor sets the inherited resource type and the defaults.
 * Jackson creates the object through that constructor and then applies only the properties present
 * in the JSON, so any field a client omits keeps its default. The getters and setters pass values
 * through with no validation or cross-checking.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.wangee.job.JobPriority;

/**
 * With ignoreUnknown, JSON properties this class lacks are dropped instead of failing
 * deserialization, so clients may send extra fields.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoProcessJob extends DtoGeeResource {
    /**
     * Pins the Java serialization version; changing it makes instances serialized under the old
     * value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Start and end times are plain holders; nothing here checks that endTime follows startTime or
     * fills either one.
     */
    @ApiModelProperty(value = "开始时间", example = "2021-12-12 12:12:12")
    private Date startTime;

    @ApiModelProperty(value = "结束时间", example = "2021-12-12 12:12:12")
    private Date endTime;

    /**
     * 过程类型
     */
    @ApiModelProperty(value = "过程类型", example = "ETL")
    private String graphType;

    /**
     * 计算框架
     */
    @ApiModelProperty(value = "计算框架", example = "oyez")
    private String computionFramework;

    /**
     * 是否调试模式
     */
    @ApiModelProperty(value = "是否调试模式", example = "false")
    private boolean debugMode;

    /**
     * 是否支持断点
     */
    @ApiModelProperty(value = "是否支持断点", example = "false")
    private boolean breakpointSupported;

    /**
     * 任务类型
     */
    @ApiModelProperty(value = "任务类型", example = "IMMEDIATE")
    private JobTriggerType triggerType;

    /**
     * 任务触发配置
     */
    @ApiModelProperty(value = "任务触发配置", example = "500",
            notes = "当TriggerType是IMMEDIATE时，该值为null\n" +
                    "当TriggerType是SCHEDULAR时，该值为schedularX时间间隔表达式,crond表达式,或者随机间隔表达式\n" +
                    "当TriggerType是EVENT时，该值为moql条件过滤表达式")
    private String trigger;

    /**
     * 任务运行并行度
     */
    @ApiModelProperty(value = "任务运行并行度", example = "1")
    private int parallels;

    /**
     * 任务优先级
     */
    @ApiModelProperty(value = "任务优先级", example = "5")
    private JobPriority priority;

    /**
     * 任务运行超时时间
     */
    @ApiModelProperty(value = "任务运行超时时间(秒)", example = "7200")
    private long runningTimeout;

    /**
     * 任务的作业存储周期(天)
     */
    @ApiModelProperty(value = "任务的作业存储周期（天）", example = "-1",
            notes = "-1表示无周期限制")
    private long taskStorageCycle;

    /**
     * 错误信息
     */
    @ApiModelProperty(value = "错误信息", example = "错误信息")
    private String errorMessage;

    /**
     * 关联的变量集合
     */
    private Set<DtoVariable> variables;

    /**
     * 所属过程id
     */
    @ApiModelProperty(value = "所属过程id", example = "Bar06kfEQe6yhfS7IG1orQ")
    private String processGraphId;

    /**
     * 所属过程版本id
     */
    @ApiModelProperty(value = "所属过程版本id", example = "iPQsChunRbmjyxgXi-O4XA")
    private String processGraphMementoId;

    /**
     * 过程名
     */
    @ApiModelProperty(value = "过程名", example = "name")
    private String processName;

    /**
     * 子流程图
     */
    private String subGraph;

    /**
     * 过程版本类型
     */
    @ApiModelProperty(value = "过程版本类型", example = "name")
    private VersionType processVersionType;

    /**
     * 过程版本号
     */
    @ApiModelProperty(value = "过程版本号", example = "name")
    private String processVersion;

    /**
     * 任务所属分组id
     */
    @ApiModelProperty(value = "任务所属分组id", example = "123")
    private String groupId;

    /**
     * 任务id,即时任务时与作业id一对一，调试和即时任务同步调用使用
     */
    @ApiModelProperty(value = "任务id,即时任务时与作业id一对一，调试和即时任务同步调用使用", example = "123")
    private String taskId;

    /**
     * 该任务绑定的断点
     */
    @ApiModelProperty(value = "调试模式下的断点", example = "")
    private Set<DtoBreakpoint> dtoBreakpoints;

    /**
     * 集群调度参数
     */
    @ApiModelProperty(value = "集群调度参数", example = "")
    private DtoJobScheduleProfile dtoJobScheduleProfile;

    /**
     * 该任务的开始节点
     */
    private Set<String> startNodeIds;

    /**
     * 该任务的结束节点
     */
    private Set<String> endNodeIds;

    /**
     * 调试id
     */
    private String debugId;

    /**
     * A body containing only processGraphId yields parallels 1, normal priority, breakpoints
     * supported, debug off and four empty sets.
     */
    public DtoProcessJob() {
        // Tags the inherited resourceType so this resource is identified as a process job.
        this.resourceType = "/PrcJob";
        this.debugMode = false;
        // Breakpoints are allowed by default while debug mode starts off; the two flags are
        // independent and nothing here links them.
        this.breakpointSupported = true;
        this.parallels = 1;
        this.priority = JobPriority.PROCESS_PRIORITY_NORMAL;
        // The default timeout comes from SengeeConstants; the API annotation gives the unit as
        // seconds.
        this.runningTimeout = SengeeConstants.MAX_EXPECTED_RUNTIME;
        // The API notes say -1 means no retention limit; the default is taken from
        // SengeeConstants.INFINITE.
        this.taskStorageCycle = SengeeConstants.INFINITE;
        // The sets start empty rather than null so callers can add to or iterate them at once;
        // their setters replace them outright, and a null argument makes the getter return null.
        this.variables = new HashSet<>();
        this.dtoBreakpoints = new HashSet<>();
        this.startNodeIds = new HashSet<>();
        this.endNodeIds = new HashSet<>();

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

    public String getComputionFramework() {
        return computionFramework;
    }

    public void setComputionFramework(String computionFramework) {
        this.computionFramework = computionFramework;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public JobTriggerType getTriggerType() {
        return triggerType;
    }

    /**
     * Nothing here checks triggerType against trigger, so callers keep the pair consistent, for
     * example IMMEDIATE with a null trigger.
     */
    public void setTriggerType(JobTriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public String getTrigger() {
        return trigger;
    }

    /**
     * Per the API notes, the trigger depends on triggerType: it is null for IMMEDIATE, a schedule
     * interval, cron or random-interval expression for SCHEDULAR, and a moql filter condition for
     * EVENT.
     */
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public int getParallels() {
        return parallels;
    }

    /**
     * Stored as given with no range check; the default is 1.
     */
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

    /**
     * Seconds, per the API annotation; any value is accepted here.
     */
    public void setRunningTimeout(long runningTimeout) {
        this.runningTimeout = runningTimeout;
    }

    public long getTaskStorageCycle() {
        return taskStorageCycle;
    }

    /**
     * Days, per the API annotation, with -1 meaning no limit; other negative values are not
     * rejected here.
     */
    public void setTaskStorageCycle(long taskStorageCycle) {
        this.taskStorageCycle = taskStorageCycle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getProcessGraphId() {
        return processGraphId;
    }

    public void setProcessGraphId(String processGraphId) {
        this.processGraphId = processGraphId;
    }

    public String getProcessGraphMementoId() {
        return processGraphMementoId;
    }

    public void setProcessGraphMementoId(String processGraphMementoId) {
        this.processGraphMementoId = processGraphMementoId;
    }

    /**
     * Returns the live set, so adding or removing variables through it changes this job directly.
     */
    public Set<DtoVariable> getVariables() {
        return variables;
    }

    public void setVariables(Set<DtoVariable> variables) {
        this.variables = variables;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public VersionType getProcessVersionType() {
        return processVersionType;
    }

    public void setProcessVersionType(VersionType processVersionType) {
        this.processVersionType = processVersionType;
    }

    public String getProcessVersion() {
        return processVersion;
    }

    public void setProcessVersion(String processVersion) {
        this.processVersion = processVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Set<DtoBreakpoint> getDtoBreakpoints() {
        return dtoBreakpoints;
    }

    /**
     * Replaces the whole set, including the empty one made in the constructor.
     */
    public void setDtoBreakpoints(Set<DtoBreakpoint> dtoBreakpoints) {
        this.dtoBreakpoints = dtoBreakpoints;
    }

    public String getDebugId() {
        return debugId;
    }

    public void setDebugId(String debugId) {
        this.debugId = debugId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public DtoJobScheduleProfile getDtoJobScheduleProfile() {
        return dtoJobScheduleProfile;
    }

    /**
     * Has no default, so a job built without it carries null cluster scheduling parameters.
     */
    public void setDtoJobScheduleProfile(
            DtoJobScheduleProfile dtoJobScheduleProfile) {
        this.dtoJobScheduleProfile = dtoJobScheduleProfile;
    }

    /**
     * Returns the live set; the same holds for getEndNodeIds.
     */
    public Set<String> getStartNodeIds() {
        return startNodeIds;
    }

    public void setStartNodeIds(Set<String> startNodeIds) {
        this.startNodeIds = startNodeIds;
    }

    public Set<String> getEndNodeIds() {
        return endNodeIds;
    }

    public void setEndNodeIds(Set<String> endNodeIds) {
        this.endNodeIds = endNodeIds;
    }
}
