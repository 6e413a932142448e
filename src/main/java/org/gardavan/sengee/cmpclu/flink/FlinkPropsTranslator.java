/*
 * Renames the generic queue and node label running properties to their YARN keys and copies every
 * other property unchanged.
 */
package org.gardavan.sengee.cmpclu.flink;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.sengee.resclu.ResourceClusterType;

@Deprecated
public class FlinkPropsTranslator implements RunningPropsTranslator {

    @Override
    public Map<String, String> translate(
            ResourceClusterType resourceClusterType,
            Map<String, String> runningProps) {
        // A null cluster type is treated as YARN; any other non-YARN type throws.
        if (resourceClusterType != null
                && resourceClusterType != ResourceClusterType.YARN) {
            throw new UnsupportedOperationException("");
        }
        return trans2Yarn(runningProps);
    }

    protected Map<String, String> trans2Yarn(Map<String, String> runningProps) {
        Map<String, String> transMap = new HashMap<String, String>();
        // For example prop.job.queue=default becomes yarn.application.queue=default, while
        // prop.task.vcores=2 passes through as is. If the input already holds a literal
        // yarn.application.queue key, map iteration order decides which value stays.
        for (Map.Entry<String, String> propEntry : runningProps.entrySet()) {
            String key = propEntry.getKey();
            if (key.equals(PROP_JOB_QUEUE)) {
                transMap.put("yarn.application.queue", propEntry.getValue());
            }
            else {
                if (key.equals(PROP_JOB_NODE_LABLE)) {
                    transMap.put("yarn.application.node-label",
                            propEntry.getValue());
                }
                else {
                    transMap.put(key, propEntry.getValue());
                }
            }
        }
        return transMap;
    }
}
