/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): the data a form component takes
   (its type and the constraint on its values). */
package org.gardavan.footstone.sightx.data;

import java.io.Serializable;

import org.gardavan.footstone.sightx.constraint.ConstriantDescriptor;

public class DataDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataType;

    private ConstriantDescriptor constriantDescriptor;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public ConstriantDescriptor getConstriantDescriptor() {
        return constriantDescriptor;
    }

    public void setConstriantDescriptor(ConstriantDescriptor constriantDescriptor) {
        this.constriantDescriptor = constriantDescriptor;
    }
}
