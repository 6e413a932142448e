/*
 * Routes running properties to a translator chosen by computation cluster type. Flink clusters go
 * through the shared static FlinkPropsTranslator together with the resource cluster type.
 */
package org.gardavan.sengee.cmpclu.util;

import java.util.Map;

import org.gardavan.sengee.cmpclu.ComputionClusterType;
import org.gardavan.sengee.cmpclu.flink.FlinkPropsTranslator;
import org.gardavan.sengee.resclu.ResourceClusterType;

/**
 * computionCluster, resourceCluster, runningProperties
 */
@Deprecated
public abstract class CcRunningPropsTranslator {

  public static FlinkPropsTranslator flinkPropsTranslator = new FlinkPropsTranslator();


  public static Map<String, String> translate(ComputionClusterType computionClusterType,
      ResourceClusterType resourceClusterType, Map<String, String> runningProps) {
    if (computionClusterType == ComputionClusterType.FLINK) {
      return flinkPropsTranslator.translate(resourceClusterType, runningProps);
    } else {
      // Every non-Flink cluster type gets back the very same map instance it passed in, not a
      // copy.
      return runningProps;
    }
  }
}
