/*
 * Declares lookups of data entries by one service id or by an array of ids.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.opa.DataApiEntry;

public interface DataApiService {
    public DataApiEntry getDataService(String serviceId);

    public List<DataApiEntry> getDataServices(String[] serviceIds);
}
