/*
 * Bean that carries a job's scheduling choices: the resource cluster type, two JSON strings for
 * dispatch and for running properties, primary and secondary compute resource ids, and the compute
 * framework. The JSON strings pass through the accessors unparsed, and no accessor checks its
 * argument, so any field can be null. Unlike the other DTOs here, it does not implement
 * Serializable.
 */
package org.gardavan.sengee.dto;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.resclu.ResourceClusterType;

/**
 * job调度策略相关数据模型类
 *
 */
public class DtoJobScheduleProfile {
    // 资源簇类型，三类：本地，LAM，PAM
    private ResourceClusterType resourceClusterType;
    // 分发属性，json格式，配置LAM/PAM/本地执行时的参数
    private String dispatchProps;
    // 执行属性，json格式，作业真正执行时的参数
    private String runningProps;
    // 执行引擎资源ID
    private String computionResourceId;
    // 辅助执行引擎ID
    private String secondaryComputionResourceId;
    // 执行引擎类型
    private ComputionFramework computionFramework;

    public String getComputionResourceId() {
        return computionResourceId;
    }

    public void setComputionResourceId(String computionResourceId) {
        this.computionResourceId = computionResourceId;
    }

    /**
     * The second engine id is held apart from computionResourceId, and no code here links the two
     * or requires both to be set.
     */
    public String getSecondaryComputionResourceId() {
        return secondaryComputionResourceId;
    }

    public void setSecondaryComputionResourceId(
            String secondaryComputionResourceId) {
        this.secondaryComputionResourceId = secondaryComputionResourceId;
    }

    /**
     * Returns the raw JSON text; callers must parse it to read individual dispatch settings.
     */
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

    public ResourceClusterType getResourceClusterType() {
        return resourceClusterType;
    }

    public void setResourceClusterType(ResourceClusterType resourceClusterType) {
        this.resourceClusterType = resourceClusterType;
    }

    public ComputionFramework getComputionFramework() {
        return computionFramework;
    }

    public void setComputionFramework(ComputionFramework computionFramework) {
        this.computionFramework = computionFramework;
    }
}
