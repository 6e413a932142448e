package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.domain.res.GeeNodzFs;
import org.gardavan.sengee.fs.NodzFileSystemManager;

/**
 * Resource directory service. It also carries the node file system manager operations it extends.
 */
public interface NodzFsService extends NodzFileSystemManager {

    /**
     * 添加资源目录
     *
     * @param name 资源名
     * @param path 资源路径
     */
    void addNodzFs(String name, String path);

    /**
     * 删除资源目录
     *
     * @param name 资源名
     */
    void deleteNodzFs(String name);

    /**
     * 刷新资源目录
     *
     * @param name 基础资源路径
     * @return 刷新后的资源目录列表
     */
    List<GeeNodzFs> addNodzFsSystem(String name, String path);

    /**
     * 通过编号获取资源
     *
     * @param id 资源编号
     * @return 资源
     */
    GeeNodzFs getById(String id);

    /**
     * 获取所有资源信息
     *
     * @return 资源列表
     */
    List<GeeNodzFs> getAllNodzFs();
}
