/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a connection between two built ports. */
package org.gardavan.flowx.node;

public interface FlowConnection<T> {
    FlowPort<T> getSourcePort();

    FlowPort<T> getDestinationPort();

    /** null = default scope */
    String getScope();

    String getGroup();
}
