/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): a form component (compox) with its
   properties and the description of the data it takes. */
package org.gardavan.footstone.sightx.comp;

import java.io.Serializable;

import org.gardavan.footstone.sightx.data.DataDescriptor;

public class CompoxDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String compox;

    private String props;

    private DataDescriptor dataDescriptor;

    public CompoxDescriptor() {
    }

    public CompoxDescriptor(String id, String compox, String props) {
        this.id = id;
        this.compox = compox;
        this.props = props;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompox() {
        return compox;
    }

    public void setCompox(String compox) {
        this.compox = compox;
    }

    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public DataDescriptor getDataDescriptor() {
        return dataDescriptor;
    }

    public void setDataDescriptor(DataDescriptor dataDescriptor) {
        this.dataDescriptor = dataDescriptor;
    }
}
