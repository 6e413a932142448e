package org.gardavan.sengee.engine;

import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;

/**
 * 流程运行监听器
 *
 * 
 */
public interface ProcessEngineListener
{
    /**
     * 触发跟踪url
     *
     * @param taskId 任务ID
     * @param trackUrl 跟踪URL
     */
    void onTrackUrl(String taskId, String trackUrl);

    /**
     * OnIO事件
     *
     * @param ioAction IO事件
     */
    void onIOFinished(IOAction ioAction);

    /**
     * 异步输出事件
     *
     * @param taskId 任务ID
     * @param resultPort 结果端口
     * @param plRowSet 流程行集
     */
    void onOutputResult(String taskId, String resultPort, PlRowSet plRowSet);

    /**
     * On操作符对象完成事件
     * 
     * @param operatorTracker
     *            操作符对象
     */
    void onOperatorFinished(OperatorTracker operatorTracker);

    /**
     * On算子流程完成事件
     *
     * @param processResult 算子流程运行状态
     */
    void onProcessFinished(GeerResult processResult);
}
