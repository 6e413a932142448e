/* Stand-in for the org.gardavan.morten library (absent, not served by any registry): a node of the cluster, kept as a row of
   the server's database. */
package org.gardavan.morten.node.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.gardavan.domain.core.Life;

@Entity
@Table(name = "MORTEN_NODE")
public class MortenNode extends Life {
    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "NODE_ID", length = 128)
    private String id;

    @Column(name = "NODE_NAME", length = 256)
    private String name;

    @Column(name = "IP_ADDRESS", length = 64)
    private String ipAddress;

    @Column(name = "LOCATION", length = 256)
    private String location;

    /**
     * Tags as NodePropsHelper text, e.g. "nodeTypes:oyez;cfTypes:spark3".
     */
    @Column(name = "TAGS", length = 1024)
    private String tags;

    public MortenNode() {
    }

    public MortenNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
