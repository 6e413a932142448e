/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): input port of a container, passing data to its children. */
package org.gardavan.flowx.node;

import org.gardavan.flowx.metadata.FlowPortMetadata;

/**
 * Seen from outside it is an input port (from-connections); seen from inside it feeds the
 * children (to-connections, "parent.port" in the graph).
 */
public class InputPipePort<T> extends InputPort<T> {

    public InputPipePort(FlowPortMetadata portMetadata, FlowNode owner) {
        super(portMetadata, owner);
    }
}
