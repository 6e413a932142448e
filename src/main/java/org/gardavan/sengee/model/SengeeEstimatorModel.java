package org.gardavan.sengee.model;

import org.gardavan.base.types.DataTypeName;

/**
 * 预估模型
 *
 */
public interface SengeeEstimatorModel extends SengeeModel {

    /**
     * 返回预估类型
     *
     * @return
     */
    DataTypeName getPredictType();

    /**
     * 返回预估标签
     *
     * @return
     */
    String[] getLabels();

    /**
     * 用行方式作预估
     *
     * @param row
     * @param posteriori
     * @return
     */
    Object predict(Object[] row, double[] posteriori);

}
