package org.gardavan.sengee.debuger;

import java.io.Serializable;
import java.util.List;

/**
 * 调试缓存服务
 *
 * 
 */
public interface DebugCacheService
{
    /**
     * 保存区块
     *
     * @param processId
     * @param operatorId
     * @param block
     * @return 区块ID
     */
    String storeBlock(String processId, String operatorId, Serializable block);

    /**
     * 返回指定ID的区块
     * 
     * @param processId
     * @param operatorId
     * @return 区块
     */
    List<String> getBlocks(String processId, String operatorId);

    /**
     * 返回指定ID的区块
     * 
     * 
     * @param blockId
     * @return 区块
     */
    Object getBlock(String blockId);
}
