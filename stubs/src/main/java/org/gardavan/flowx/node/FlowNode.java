/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a node of a built flow-node tree. */
package org.gardavan.flowx.node;

import java.util.List;
import java.util.Set;

public interface FlowNode {
    String getId();

    String getName();

    String getAlias();

    /** the child nodes of a container, in the order of the graph */
    Set<FlowNode> getChildren();

    FlowNode getChildById(String id);

    List<FlowPort> getInputPorts();

    List<FlowPort> getOutputPorts();

    /** input or output port with that name, null if none */
    FlowPort getPortByName(String name);

    Object getTag(String key);

    void addTag(String key, Object value);

    void initialize();

    void destroy();
}
