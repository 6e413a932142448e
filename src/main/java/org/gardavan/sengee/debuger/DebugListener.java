package org.gardavan.sengee.debuger;

/**
 * 调试监听器
 *
 * 
 */
public interface DebugListener
{

    /**
     * 当流程中断点时触发的方法
     *
     * @param breakpoint 中断点
     */
    void onBreak(Breakpoint breakpoint);

    /**
     * 返回流程日志时触发的方法
     *
     * @param log 流程日志
     */
    void onLog(byte[] log);

    /**
     *返回跟踪url时触发的方法
     *
     * @param trackUrl 跟踪url
     */
    void onTrackUrl(String trackUrl);
}
