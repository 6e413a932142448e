/*
 * Shared static limits and output data type keys: a thread timeout in seconds, caps on batch and
 * result row counts, and five short strings that tag kinds of output data. The class is abstract
 * and holds no instance state.
 */
package org.gardavan.sengee.domain;

public abstract class ResourceDefinitionConstants {

    // 线程枯竭的超时时间，单位为s
    public static final int THREAD_BLOCK_TIMEOUT = 3600;

    // 批处理行记录数
    public static final int ROW_BATCH_SIZE = 100;

    // 输出表数据size
    public static final int MAX_RESULT_SIZE = 1000;

    // 输出数据类型-日志
    public static final String DT_LOG = "log";

    // 输出数据类型-运行结果
    public static final String DT_PROC_RESULT = "result";

    // 输出数据类型-模型
    public static final String DT_PROC_RESULT_MODEL = "model";

    // 输出数据类型-模型模版
    public static final String DT_PROC_RESULT_MODEL_TEMPLATE = "modelTemplate";

    // 输出数据类型-视图
    public static final String DT_PROC_RESULT_VIEW = "View";
}
