/*
 * Contract to report a RowSet for one row of a process port.
 */
package org.gardavan.sengee.service;

import org.gardavan.datax.sd.RowSet;

public interface RuntimeDependencyService
{
    void reportResult(String processId, String portId, String rowId,
            RowSet rowSet);
}
