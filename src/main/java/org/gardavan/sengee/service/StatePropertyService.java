/*
 * Contract to read and update lists of state properties per process id, with overloads that also
 * take a uowId.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.geer.StateProperty;

public interface StatePropertyService
{
    List<StateProperty> getStateProperties(String processId);

    List<StateProperty> getStateProperties(String processId, String uowId);

    void updateStateProperties(String processId, List<StateProperty> sps);

    void updateStateProperties(String processId, String uowId,
            List<StateProperty> sps);
}
