/*
 * Enumerates the three computation cluster kinds this package can name.
 */
package org.gardavan.sengee.cmpclu;

public enum ComputionClusterType {

    OYEZ, FLINK, SPARK
}
