/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): an object of a data source (a
   directory of objects, a data object, a stream). */
package org.gardavan.brackets.ds;

import java.io.IOException;
import java.util.List;

public abstract class DataObject {
    protected String alias;

    protected String url;

    protected DataObjectType type;

    public DataObject(String alias, String url, DataObjectType type) {
        this.alias = alias;
        this.url = url;
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public String getUrl() {
        return url;
    }

    public DataObjectType getType() {
        return type;
    }

    /** The objects below this one whose name matches namePattern (all when null), one page of them. */
    public abstract List<DataObject> getChildren(String namePattern, DataPage page) throws IOException;
}
