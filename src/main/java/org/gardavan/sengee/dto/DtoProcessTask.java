/*
 * Holds one task record of a process job, meaning a single run with its creation, start, end and
 * storage-expiry times, running state, failing operator, error text, log and tracking locations,
 * and a duration. The record also repeats identifiers of the process, its version and the owning
 * job, so a task can be shown without loading them. Variables and the graph are carried as raw
 * JSON and XML text, not as objects. Every member is a plain field with a getter and setter.
 */
package org.gardavan.sengee.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.wangee.job.RunningState;

/**
 * Unlike DtoProcessJob, this class has no superclass and is not Serializable; with only the
 * implicit constructor, every reference field starts null and duration starts at 0.
 */
@ApiModel
@JsonIgnoreProperties(ignoreUnknown = true)
public class DtoProcessTask {
    // id
    @ApiModelProperty(value = "id", example = "xxx")
    private String id;
    // 类型
    private String jobType;
    // 任务创建时间
    private Date createdTime;
    //作业开始运行时间
    private Date runStartTime;
    //作业结束运行时间
    private Date runEndTime;
    //存储过期时间
    private Date storageExpiredTime;
    // 变量的json文本
    private String variablesJson;
    // graph定义的xml文本
    private String graphXml;
    // 触发事件
    private String eventTrigger;
    //保存作业的资源占用情况
    private String usedResources;
    // 状态
    private RunningState state;
    //异常节点id
    private String erroOperatorId;
    // 错误信息
    private String errorMessage;

    //关联任务id
    private String relatedTaskId;
    //创建人
    private String creator;

    /**
     * Uses the same JobTriggerType enum as DtoProcessJob, so values carry across without
     * conversion.
     */
    private JobTriggerType triggerType;

    //日志路径
    private String logUri;

    //追踪路径
    private String trackUrl;

    /**
     * 过程类型
     */
    @ApiModelProperty("过程类型")
    private String graphType;

    /**
     * 模型id
     */
    @ApiModelProperty(value = "模型id", example = "xxx")
    private String processId;

    /**
     * 过程名
     */
    private String processName;

    /**
     * 计算框架
     */
    private ComputionFramework computionFramework;

    /**
     * 过程版本类型
     */
    private VersionType processVersionType;

    /**
     * 过程版本号
     */
    private String processVersion;

    /**
     * 模型版本的id
     */
    private String processMementoId;

    /**
     * 关联作业id
     */
    private String processJobId;

    /**
     * 作业名
     */
    private String jobName;

    /**
     * 关联作业的uri
     */
    private String processJobUri;

    /**
     * 总计执行时间
     */
    protected long duration;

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

    /**
     * Set by the caller; nothing here derives it from a job's taskStorageCycle.
     */
    public Date getStorageExpiredTime() {
        return storageExpiredTime;
    }

    public void setStorageExpiredTime(Date storageExpiredTime) {
        this.storageExpiredTime = storageExpiredTime;
    }

    public String getVariablesJson() {
        return variablesJson;
    }

    /**
     * Raw JSON text, unlike the job's Set<DtoVariable>; readers must parse it themselves.
     */
    public void setVariablesJson(String variablesJson) {
        this.variablesJson = variablesJson;
    }

    public String getGraphXml() {
        return graphXml;
    }

    /**
     * Raw XML text with no parsing or validation in this class.
     */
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

    /**
     * Nothing here ties the state to runEndTime, errorMessage or erroOperatorId; callers set them
     * together.
     */
    public void setState(RunningState state) {
        this.state = state;
    }

    public String getErroOperatorId() {
        return erroOperatorId;
    }

    /**
     * Jackson derives the property name from this accessor, so renaming it to fix the spelling
     * changes the JSON field clients see.
     */
    public void setErroOperatorId(String erroOperatorId) {
        this.erroOperatorId = erroOperatorId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getRelatedTaskId() {
        return relatedTaskId;
    }

    public void setRelatedTaskId(String relatedTaskId) {
        this.relatedTaskId = relatedTaskId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public JobTriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(JobTriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public String getLogUri() {
        return logUri;
    }

    public void setLogUri(String logUri) {
        this.logUri = logUri;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public ComputionFramework getComputionFramework() {
        return computionFramework;
    }

    /**
     * An enum here, whereas DtoProcessJob holds the framework as a String, so copying between them
     * needs a conversion.
     */
    public void setComputionFramework(ComputionFramework computionFramework) {
        this.computionFramework = computionFramework;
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

    public String getProcessMementoId() {
        return processMementoId;
    }

    /**
     * The process ids here are named processId and processMementoId, not the processGraphId and
     * processGraphMementoId used in DtoProcessJob, so copying between the two cannot rely on
     * matching property names.
     */
    public void setProcessMementoId(String processMementoId) {
        this.processMementoId = processMementoId;
    }

    public String getProcessJobId() {
        return processJobId;
    }

    public void setProcessJobId(String processJobId) {
        this.processJobId = processJobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getProcessJobUri() {
        return processJobUri;
    }

    public void setProcessJobUri(String processJobUri) {
        this.processJobUri = processJobUri;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Stored as given and not computed from runStartTime and runEndTime; this class fixes no unit,
     * so callers keep it consistent with those times.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }
}
