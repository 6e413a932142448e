/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): base of application data sources
   (web apps reached over HTTP), whose objects are listed and read as data objects. */
package org.gardavan.brackets.app;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import org.gardavan.brackets.ds.DataObject;
import org.gardavan.brackets.ds.DataPage;
import org.gardavan.brackets.ds.DataSourceContext;
import org.gardavan.configx.parameter.GroupParameter;

public abstract class AbstractAppSource implements Closeable {
    protected String name;

    protected GroupParameter parameters;

    protected DataSourceContext context;

    public AbstractAppSource(String name, GroupParameter parameters, DataSourceContext context) {
        this.name = name;
        this.parameters = parameters;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    /** The top objects of the source whose name matches namePattern, one page of them. */
    public abstract List<DataObject> getChildren(String namePattern, DataPage page) throws IOException;

    public abstract DataObject getDataObject(String url) throws IOException;

    /** Nothing is held by the base; sources that hold connections release them here. */
    @Override
    public void close() throws IOException {
    }
}
