/*
 * Contract returning a ProcessGraph for a process id and parameters, with an overload that also
 * takes a uowId.
 */
package org.gardavan.sengee.service;

import java.util.Map;

public interface ReferenceExecutionService
{
    ProcessGraph getProcessGraph(String processId, Map<String, Object> params);

    ProcessGraph getProcessGraph(String processId, String uowId,
            Map<String, Object> params);
}
