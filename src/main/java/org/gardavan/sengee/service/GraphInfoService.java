/*
 * Contract that returns the column set metadata of one port of a process.
 */
package org.gardavan.sengee.service;

import org.gardavan.datax.sd.ColumnSetMetadata;

public interface GraphInfoService
{
    ColumnSetMetadata getPortColumnSetMetadata(String processId, String portId);
}
