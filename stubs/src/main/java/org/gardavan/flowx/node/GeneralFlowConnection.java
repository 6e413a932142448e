/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): plain connection between two ports. */
package org.gardavan.flowx.node;

/**
 * Created through FlowxUtils.addFlowConnection, which registers it on both of its ports.
 */
public class GeneralFlowConnection<T> implements FlowConnection<T> {
    protected String scope;
    protected String group;
    protected String channelType;
    protected FlowPort<T> sourcePort;
    protected FlowPort<T> destinationPort;

    public GeneralFlowConnection(String scope, FlowPort<T> sourcePort, FlowPort<T> destinationPort) {
        this.scope = scope;
        this.sourcePort = sourcePort;
        this.destinationPort = destinationPort;
    }

    @Override
    public FlowPort<T> getSourcePort() {
        return sourcePort;
    }

    @Override
    public FlowPort<T> getDestinationPort() {
        return destinationPort;
    }

    @Override
    public String getScope() {
        return scope;
    }

    @Override
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public String toString() {
        return sourcePort.getUniqueId() + "->" + destinationPort.getUniqueId();
    }
}
