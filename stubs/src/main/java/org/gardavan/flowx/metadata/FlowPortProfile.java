/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): a port as declared by an operator profile. */
package org.gardavan.flowx.metadata;

import org.gardavan.base.lang.TaggerUnit;

/**
 * Defaults are the values the profile XML leaves out: type THROUGH, option true, extendable
 * false, no lattice, connection limit -1 (unlimited). Equal by name.
 */
public class FlowPortProfile extends TaggerUnit<String> {
    private static final long serialVersionUID = 1L;

    private String name;
    private String alias;
    private PortType type = PortType.THROUGH;
    private String flowDataType = "/";
    private boolean option = true;
    private boolean extendable = false;
    private String visiable;
    private String lattice = "";
    private int connectionLimit = -1;

    public FlowPortProfile(String name) {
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

    public PortType getType() {
        return type;
    }

    public void setType(PortType type) {
        this.type = type;
    }

    public String getFlowDataType() {
        return flowDataType;
    }

    public void setFlowDataType(String flowDataType) {
        this.flowDataType = flowDataType;
    }

    public boolean isOption() {
        return option;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public boolean isExtendable() {
        return extendable;
    }

    public void setExtendable(boolean extendable) {
        this.extendable = extendable;
    }

    public String getVisiable() {
        return visiable;
    }

    public void setVisiable(String visiable) {
        this.visiable = visiable;
    }

    public String getLattice() {
        return lattice;
    }

    public void setLattice(String lattice) {
        this.lattice = lattice;
    }

    public int getConnectionLimit() {
        return connectionLimit;
    }

    public void setConnectionLimit(int connectionLimit) {
        this.connectionLimit = connectionLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlowPortProfile)) {
            return false;
        }
        String other = ((FlowPortProfile) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
