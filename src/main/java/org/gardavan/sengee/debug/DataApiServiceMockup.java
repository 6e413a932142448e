/*
 * Keeps data entries in memory, keyed by their name, so that both lookups read from the map filled
 * through addDataService.
 */
package org.gardavan.sengee.debug;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.opa.DataApiEntry;
import org.gardavan.sengee.service.DataApiService;

public class DataApiServiceMockup implements DataApiService {
    protected Map<String, DataApiEntry> dataApiEntryMap = new HashMap<>();

    @Override
    public DataApiEntry getDataService(String serviceId) {
        return dataApiEntryMap.get(serviceId);
    }

    @Override
    public List<DataApiEntry> getDataServices(String[] serviceIds) {
        List<DataApiEntry> dataApiEntries = new LinkedList<>();
        for (int i = 0; i < serviceIds.length; i++) {
            // An id with no entry adds null, so the result keeps the length and order of
            // serviceIds.
            dataApiEntries.add(dataApiEntryMap.get(serviceIds[i]));
        }
        return dataApiEntries;
    }

    public void addDataService(DataApiEntry dataApiEntry) {
        // A later entry with the same name replaces the earlier one.
        dataApiEntryMap.put(dataApiEntry.getName(), dataApiEntry);
    }

}
