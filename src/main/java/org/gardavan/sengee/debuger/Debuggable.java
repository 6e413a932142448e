package org.gardavan.sengee.debuger;

import java.util.List;
import java.util.Set;

import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.sengee.geer.Trackable;
import org.gardavan.sengee.state.FeatureState;

/**
 * 可调试
 *
 * 
 */
public interface Debuggable extends Trackable
{
    /**
     * 添加断点
     *
     * @param breakpoint 新断点
     * @return 是否已经添加
     */
    boolean addBreakpoint(Breakpoint breakpoint);

    /**
     * 添加断点集合
     * 
     * @param breakpoints
     *            断点集合
     * @return 已经添加断点数量
     */
    int addBreakpoints(Set<Breakpoint> breakpoints);

    /**
     * 移除断点
     *
     * @param breakpoint 指定的断点
     * @return 是否已经移除
     */
    boolean removeBreakpoint(Breakpoint breakpoint);

    /**
     * 移除所有断点
     * 
     */
    void removeAllBreakpoints();

    /**
     * 继续执行流程
     * 
     */
    void resume(Breakpoint breakpoint);

    /**
     * 继续执行流程
     * 
     */
    void resumeAll();

    /**
     * 停止流程
     * 
     */
    void stop();

    /**
     * 是否已经中断
     * 
     * @return 是否已经中断
     */
    boolean isBreaked();

    /**
     * 返回已经中断的断点
     *
     * @return 已经中断的断点
     */
    List<Breakpoint> getBreakedpoints();

    /**
     * 返回所有断点
     * 
     */
    List<Breakpoint> getAllBreakpoints();

    /**
     * 返回断点的数据
     * 
     * @param breakpoint
     *            中断点
     * @return 数据
     */
    RowSet getDataByBreakpoint(Breakpoint breakpoint);

    /**
     * 分页返回断点的数据
     * 
     * @param breakpoint
     *            中断点
     * @param pageMetadata
     *            分页信息
     * @return 数据
     */
    RowSet getDataByBreakpoint(Breakpoint breakpoint,
            PageMetadata pageMetadata);

    /**
     * 返回断点的当前状态参数
     *
     * @param breakpoint 中断点
     * @return 当前状态参数
     */
    Set<FeatureState> getFeatureStatesByBreakpoint(Breakpoint breakpoint);

    /**
     * 设置调试监听器
     * 
     * @param debugListener
     *            调试监听器
     */
    void setDebugListener(DebugListener debugListener);
}
