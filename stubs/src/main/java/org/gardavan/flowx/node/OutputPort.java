/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): output port of a node. */
package org.gardavan.flowx.node;

import org.gardavan.flowx.metadata.FlowPortMetadata;

public class OutputPort<T> extends AbstractFlowPort<T> {

    /** a port outside the declared ones (e.g. a trigger port); it is not added to the owner */
    public OutputPort(String name, FlowNode owner) {
        super(name, owner);
    }

    public OutputPort(FlowPortMetadata portMetadata, FlowNode owner) {
        super(portMetadata, owner);
    }
}
