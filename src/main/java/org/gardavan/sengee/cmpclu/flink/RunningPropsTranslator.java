/*
 * Declares the generic running property keys and a translation of a running property map for a
 * given resource cluster type.
 */
package org.gardavan.sengee.cmpclu.flink;

import java.util.Map;

import org.gardavan.sengee.resclu.ResourceClusterType;

@Deprecated
public interface RunningPropsTranslator {
    String PROP_JOB_QUEUE = "prop.job.queue";
    String PROP_TASK_VCORES = "prop.task.vcores";
    String PROP_JOB_MASTER_VCORES = "prop.job.master.vcores";
    String PROP_JOB_NODE_LABLE = "prop.job.nodeLabel";

    Map<String, String> translate(ResourceClusterType resourceClusterType, Map<String, String> runningProps);
}
