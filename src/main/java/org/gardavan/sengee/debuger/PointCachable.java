package org.gardavan.sengee.debuger;

import java.util.List;
import java.util.Set;

/**
 * Cachepoint management, mirroring the breakpoint methods of Debuggable; Cachepoint equality is by
 * cacheId.
 */
public interface PointCachable
{
    /**
     * 添加缓存点
     *
     * @param cachepoint 缓存点
     * @return 是否已经添加
     */
    boolean addCachepoint(Cachepoint cachepoint);

    /**
     * 添加缓存点集合
     * 
     * @param cachepoints 缓存点集合
     * @return 已经添加缓存点数量
     */
    int addCachepoints(Set<Cachepoint> cachepoints);

    /**
     * 移除缓存点
     *
     * @param cachepoint 指定的缓存点
     * @return 是否已经移除
     */
    boolean removeCachepoint(Cachepoint cachepoint);

    /**
     * 返回所有缓存点
     * 
     */
    List<Cachepoint> getAllCachepoints();
}
