/*
 * Constant tag keys for source settings: the work node pattern, the cluster list, the cluster
 * address and the environment dependencies.
 */
package org.gardavan.sengee.dispatch;

public abstract class SengeeTags
{
    public static final String TAG_SOURCE_PATTERN = "workNodesPattern";

    /**
     * 集群列表
     */
    public static final String TAG_SOURCE_CLUSTERS = "clusters";

    /**
     * 集群地址
     */
    public static final String TAG_SOURCE_CLUSTER_URL = "clusterUrl";

    /**
     * 环境依赖
     */
    public static final String TAG_SOURCE_ENV_DEPS = "envDeps";
}
