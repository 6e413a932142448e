/*
 * Holds only public string constants naming request parameters. The value of each constant is the
 * literal parameter key, such as "groupUri" for the group parameter.
 */
package org.gardavan.sengee.service;

public class SengeeDtoParameter {

    /**
     * 名字参数名
     */
    public static final String PARAM_NAME = "name";
    /**
     * 别名参数名
     */
    public static final String PARAM_ALIAS = "alias";
    /**
     * 创建时间参数名
     */
    public static final String PARAM_CREATED_TIME = "createdTime";
    /**
     * 版本号参数名
     */
    public static final String PARAM_VERSION = "version";
    /**
     * 排序策略参数名
     */
    public static final String PARAM_ORDINAL = "ordinal";
    /**
     * 流数据类型参数名
     */
    public static final String PARAM_FLOW_DATA_TYPE = "flowDataType";

    /**
     * 组分组参数名
     */
    public static final String PARAM_GROUP_URI = "groupUri";
}
