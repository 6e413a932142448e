package org.gardavan.sengee.engine;

import org.gardavan.sengee.geer.Trackable;

/**
 * 算子流程执行引擎
 *
 * 
 */
public interface ProcessEngine extends Trackable
{
    /**
     * 返回流程任务id
     * 
     * @return 流程任务id
     */
    public String getTaskId();

    /**
     * 运行引擎
     * 
     */
    void start();

    /**
     * 返回是否已经启动
     * 
     * @return 是否已经启动
     */
    boolean isStarted();

    /**
     * 终止引擎
     * 
     */
    void stop();

    /**
     * 设置监听器
     * 
     * @param listener
     *            监听器
     */
    void setProcessEngineListener(ProcessEngineListener listener);
}
