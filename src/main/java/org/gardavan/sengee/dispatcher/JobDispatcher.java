package org.gardavan.sengee.dispatcher;

import java.util.Map;

import org.gardavan.base.exceptions.DydkException;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.op.OperatorTracker;

/**
 * 任务分发器
 */
public interface JobDispatcher
{

    /**
     * Lifecycle entry point. Failures surface as the checked DydkException, not as a runtime
     * exception.
     */
    void start() throws DydkException;

    /**
     * 调度任务
     * 
     * @param geeJob
     *            计算任务
     */
    void dispatchJob(GeeProcessJob geeJob);

    /**
     * 调度任务
     * 
     * @param geeJob
     *            计算任务
     * @param programVariantMap
     *            运行时变量
     */
    void dispatchJob(GeeProcessJob geeJob,
            Map<String, Object> programVariantMap);

    /**
     * 停止任务
     * 
     * @param jobId
     */
    void stopJob(String jobId);

    /**
     * 停止任务
     * 
     * @param taskId
     */
    void stopTask(String taskId);

    /**
     * 执行一个交互调试的任务
     * 
     * @param geeJob
     * @param programVariantMap
     */
    void dispatchInteractionJob(GeeProcessJob geeJob,
            Map<String, Object> programVariantMap);

    /**
     * Task listeners are told when each task starts and when it stops, with the final state.
     */
    void addProcessTaskListener(ProcessTaskListener processTaskListener);

    void removeProcessTaskListener(ProcessTaskListener processTaskListener);

    /**
     * Operator listeners get one callback each time an operator inside a running task finishes.
     */
    void addProcessOperatorListener(
            ProcessOperatorListener processOperatorListener);

    void removeProcessOperatorListener(
            ProcessOperatorListener processOperatorListener);

    /**
     * 获取当前运行任务算子追踪器
     * 
     * @param jobId
     * @param taskId
     */
    OperatorTracker getTaskOperatorTracker(String jobId, String taskId);

    /**
     * 同步运行一个Job
     * @param geeJob
     * @param programVariantMap
     */
    String syncDispatchJob(GeeProcessJob geeJob,
            Map<String, Object> programVariantMap);

    /**
     * 同步运行一个Job
     * @param geeJob
     */
    String syncDispatchJob(GeeProcessJob geeJob);

    /**
     * Counterpart of start(), and it can fail in the same checked way.
     */
    void stop() throws DydkException;

}
