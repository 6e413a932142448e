/*
 * Contract, per engine name, to list REST services and service entries, optionally with URLs
 * stripped, and to report a control state change that can also stop the service.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.ctrl.ControlState;

public interface MooRestService
{
    List<String> getRestServices(String engineName);

    List<MooServiceEntry> getServiceEntries(String engineName);

    List<MooServiceEntry> getServiceEntries(String engineName,
            boolean stripURLs);

    void stateNotify(String engineName, ControlState controlState,
            boolean stopMooService, String comments);
}
