/*
 * Lists the kinds of resource cluster that the code distinguishes.
 */
package org.gardavan.sengee.resclu;

public enum ResourceClusterType {
   OYEZ,YARN,MESOS,KUBERNETES
}
