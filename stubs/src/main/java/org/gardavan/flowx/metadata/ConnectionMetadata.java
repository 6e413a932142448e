/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a connection "node.port" -> "node.port" of the graph XML. */
package org.gardavan.flowx.metadata;

import org.gardavan.base.lang.TaggerUnit;

/**
 * Endpoints are written "nodeId.portName"; the node id "parent" names the enclosing node's own
 * port (seen from inside). Connections live in the node whose children they join.
 */
public class ConnectionMetadata extends TaggerUnit<String> {
    private static final long serialVersionUID = 1L;

    private String type;
    private String fromNode;
    private String fromPort;
    private String toNode;
    private String toPort;
    private String group;
    private String channelType;
    /** null = default scope */
    private String scope;
    private boolean enabled = true;

    public ConnectionMetadata(String type, String from, String to) {
        this.type = type;
        setFrom(from);
        setTo(to);
    }

    public String getType() {
        return type;
    }

    public String getFrom() {
        return fromNode + "." + fromPort;
    }

    public void setFrom(String from) {
        int inx = from.indexOf('.');
        this.fromNode = inx == -1 ? from : from.substring(0, inx);
        this.fromPort = inx == -1 ? null : from.substring(inx + 1);
    }

    public String getTo() {
        return toNode + "." + toPort;
    }

    public void setTo(String to) {
        int inx = to.indexOf('.');
        this.toNode = inx == -1 ? to : to.substring(0, inx);
        this.toPort = inx == -1 ? null : to.substring(inx + 1);
    }

    public String getFromNode() {
        return fromNode;
    }

    public String getFromPort() {
        return fromPort;
    }

    public String getToNode() {
        return toNode;
    }

    public String getToPort() {
        return toPort;
    }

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

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** a copy with other endpoints: type, group, channel type, scope, enabled flag and tags are kept */
    public ConnectionMetadata copy(String from, String to) {
        ConnectionMetadata copy = new ConnectionMetadata(type, from, to);
        copy.group = group;
        copy.channelType = channelType;
        copy.scope = scope;
        copy.enabled = enabled;
        copy.getAllTags().putAll(getAllTags());
        return copy;
    }

    @Override
    public String toString() {
        return getFrom() + "->" + getTo();
    }
}
