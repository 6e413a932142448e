/*
 * Six process graph kinds, each paired with a Chinese display alias that the private constructor
 * stores and getAlias returns.
 */
package org.gardavan.sengee.domain;

/**
 * 流程图类型
 *
 */
public enum ProcessType {
    ETL("数据处理"), MINER("数据分析"), PROGRAM("程序流程"), JOBCTRL("作业控制"), ACTFLOW("行为流程"), APIFLOW("API流程");
    protected String alias;

    private ProcessType(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
