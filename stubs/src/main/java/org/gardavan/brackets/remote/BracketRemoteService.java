/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): client of the data-source server.
   Not a Feign client here: InMemoryBracketRemoteService answers in process. */
package org.gardavan.brackets.remote;

import java.util.List;

import org.gardavan.brackets.ds.DataSourceCategory;
import org.gardavan.brackets.dto.DataObjectDto;
import org.gardavan.brackets.dto.DataSourceDto;

public interface BracketRemoteService {
    /** The data sources whose source type is one of descriptorNames (comma separated; all when null) and whose
        category is one of categories (all when empty). */
    List<DataSourceDto> xmlConfigurations(String descriptorNames, List<DataSourceCategory> categories);

    /** The data source of that name, null if there is none. */
    DataSourceDto xmlConfiguration(String name);

    /** The objects below parentUri (the top ones when null) of the data source named id. */
    List<DataObjectDto> getChildrenDataObjects(String id, String parentUri);
}
