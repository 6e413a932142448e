/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): names of the weighted channel of replicated nodes. */
package org.gardavan.flowx.node;

/**
 * A connection of channel type {@link #FLOW_CHANNEL_TYPE} spreads data over the replicas of a
 * node; its share is the connection tag {@link #ATTR_WEIGHT} (a decimal number as text).
 */
public class WeightFlowChannel {
    public static final String ATTR_WEIGHT = "weight";

    public static final String FLOW_CHANNEL_TYPE = "weight";
}
