/* Stands in for the model services of an engine node (a separate program in reality, not here): it keeps the services
   it is given and reports each change of state back through the server's MooRestService; it serves no model. */
package org.gardavan.stubs.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gardavan.sengee.ctrl.ControlState;
import org.gardavan.sengee.model.ModelDescriptor;
import org.gardavan.sengee.service.EngineMooService;
import org.gardavan.sengee.service.MooRestService;

/**
 * createMooService answers the service's REST url (restBaseUrl/serviceId) and reports nothing,
 * as the server stores the service only after it returns; the other calls report UPDATED,
 * STARTED, STOPPED or DELETED.
 */
public class EngineMooServices implements EngineMooService {

    protected final EngineNode engineNode;
    protected final String restBaseUrl;
    /** model descriptor per service id */
    protected final Map<String, ModelDescriptor> services = new ConcurrentHashMap<>();

    public EngineMooServices(EngineNode engineNode, String restBaseUrl) {
        this.engineNode = engineNode;
        this.restBaseUrl = restBaseUrl;
    }

    @Override
    public String createMooService(String serviceId, ModelDescriptor modelDescriptor, String launchScript) {
        services.put(serviceId, modelDescriptor);
        return String.format("%s/%s", restBaseUrl, serviceId);
    }

    @Override
    public void updateMooService(String serviceId, ModelDescriptor modelDescriptor, String launchScript) {
        services.put(serviceId, modelDescriptor);
        notifyState(serviceId, ControlState.UPDATED);
    }

    @Override
    public void updateLaunchScript(String serviceId, ModelDescriptor modelDescriptor) {
        services.put(serviceId, modelDescriptor);
        notifyState(serviceId, ControlState.UPDATED);
    }

    @Override
    public void deleteMooService(String serviceId) {
        services.remove(serviceId);
        notifyState(serviceId, ControlState.DELETED);
    }

    @Override
    public void startMooService(String serviceId) {
        notifyState(serviceId, ControlState.STARTED);
    }

    @Override
    public void stopMooService(String serviceId) {
        notifyState(serviceId, ControlState.STOPPED);
    }

    protected void notifyState(String serviceId, ControlState controlState) {
        engineNode.lookup(MooRestService.class).stateNotify(serviceId, controlState, true, null);
    }
}
