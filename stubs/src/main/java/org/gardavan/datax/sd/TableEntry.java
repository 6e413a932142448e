/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a table as listed by JDBC
   DatabaseMetaData. */
package org.gardavan.datax.sd;

import java.io.Serializable;

public class TableEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String catalog;
    protected String schema;
    protected String name;
    protected String type;
    protected String remarks;

    public TableEntry() {
    }

    public TableEntry(String catalog, String schema, String name, String type, String remarks) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
