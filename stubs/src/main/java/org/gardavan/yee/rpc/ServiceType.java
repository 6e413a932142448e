/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): how widely a registered service is offered. */
package org.gardavan.yee.rpc;

public enum ServiceType {
    /** offered to every node of the cluster */
    CLUSTER,
    /** offered to the registering node only */
    LOCAL
}
