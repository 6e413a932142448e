/*
 * Contract for keeping an in-memory operator class registry in step when one operator
 * implementation is changed or removed.
 */
package org.gardavan.sengee.dispatcher;

import org.gardavan.sengee.domain.res.GeeOperatorImplementer;

public interface OperatorImplementerSynchronizer
{

    /**
     * 更新算子实现
     * 
     * @param operatorImplementer
     */
    void updateOperatorImplementer(GeeOperatorImplementer operatorImplementer);

    /**
     * 删除算子实现
     *
     * @param operatorImplementer
     */
    void deleteOperatorImplementer(GeeOperatorImplementer operatorImplementer);
}
