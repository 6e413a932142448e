/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): a table parameter, a head row
   defining the columns (name, c_Alias, c_DataType...) and data rows. */
package org.gardavan.configx.parameter;

import java.util.ArrayList;
import java.util.List;

public class TableParameter extends AbstractParameter {
    private static final long serialVersionUID = 1L;

    protected RowParameter vHead = new RowParameter();
    protected List<RowParameter> parameters = new ArrayList<RowParameter>();

    public TableParameter() {
    }

    public TableParameter(String name) {
        super(name);
    }

    /** The column definitions. */
    public RowParameter getVHead() {
        return vHead;
    }

    public void setVHead(RowParameter vHead) {
        this.vHead = vHead;
    }

    /** The live list of data rows. */
    public List<RowParameter> getParameters() {
        return parameters;
    }
}
