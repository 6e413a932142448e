/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a port as saved in the graph XML. */
package org.gardavan.flowx.metadata;

import java.io.Serializable;

public class FlowPortMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private String flowDataType = "/";
    private PortType type = PortType.THROUGH;
    /** > 0: at most that many connections; -1 (or 0): unlimited */
    private int connectionLimit = -1;
    private boolean extendable = false;
    private boolean option = false;
    /** declared column-set metadata of the port (serialized), null if none */
    private String flowMeta;

    public FlowPortMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFlowDataType() {
        return flowDataType;
    }

    public void setFlowDataType(String flowDataType) {
        this.flowDataType = flowDataType;
    }

    public PortType getType() {
        return type;
    }

    public void setType(PortType type) {
        this.type = type;
    }

    public int getConnectionLimit() {
        return connectionLimit;
    }

    public void setConnectionLimit(int connectionLimit) {
        this.connectionLimit = connectionLimit;
    }

    public boolean isExtendable() {
        return extendable;
    }

    public void setExtendable(boolean extendable) {
        this.extendable = extendable;
    }

    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public String getFlowMeta() {
        return flowMeta;
    }

    public void setFlowMeta(String flowMeta) {
        this.flowMeta = flowMeta;
    }
}
