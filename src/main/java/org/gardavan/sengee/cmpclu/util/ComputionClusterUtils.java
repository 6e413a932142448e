/*
 * Maps a computation framework to the cluster type that runs it, with Flink batch and Flink stream
 * both landing on FLINK.
 */
package org.gardavan.sengee.cmpclu.util;

import org.gardavan.sengee.cmpclu.ComputionClusterType;
import org.gardavan.sengee.dev.ComputionFramework;

public abstract class ComputionClusterUtils {

  public static ComputionClusterType getComputionClusterType(
      ComputionFramework computionFramework) {
    if (computionFramework == ComputionFramework.oyez) {
      return ComputionClusterType.OYEZ;
    } else if (computionFramework == ComputionFramework.sparkBatch) {
      return ComputionClusterType.SPARK;
    } else if (computionFramework == ComputionFramework.flinkBatch
        || computionFramework == ComputionFramework.flinkStream) {
      return ComputionClusterType.FLINK;
    }
    // Any other framework, null included, yields null, so callers must check the result before
    // using it.
    return null;
  }
}
