/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): input port of a node. */
package org.gardavan.flowx.node;

import org.gardavan.flowx.metadata.FlowPortMetadata;

public class InputPort<T> extends AbstractFlowPort<T> {

    /** a port outside the declared ones (e.g. a trigger port); it is not added to the owner */
    public InputPort(String name, FlowNode owner) {
        super(name, owner);
    }

    public InputPort(FlowPortMetadata portMetadata, FlowNode owner) {
        super(portMetadata, owner);
    }
}
