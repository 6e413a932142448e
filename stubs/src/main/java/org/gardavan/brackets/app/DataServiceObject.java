/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a data object of an application
   source that is read with parameters (its columns, parameters and form components). */
package org.gardavan.brackets.app;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.gardavan.brackets.ds.DataObject;
import org.gardavan.brackets.ds.DataObjectType;
import org.gardavan.brackets.ds.DataPage;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;

public abstract class DataServiceObject extends DataObject {

    public DataServiceObject(String alias, String url) {
        super(alias, url, DataObjectType.OBJECT);
    }

    public abstract ColumnSetMetadata getColumnSetMetadata(String schema) throws IOException;

    public abstract GroupParameter getParameters();

    public abstract List<CompoxDescriptor> getCompoxDescriptors();

    /** One page of the object's data (a datax PlRowSet) for the given parameter values. */
    public abstract Object getData(Map<String, Object> params, DataPage page) throws IOException;
}
