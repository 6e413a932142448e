/*
 * At startup, registers settingsServiceManableService with the node manager as a CLUSTER service
 * under the SettingsServiceManable type. Order 6 runs it after the NodzFs registration and before
 * job loading.
 */
package org.gardavan.sengee.runner;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.service.SettingsServiceManable;
import org.gardavan.yee.rpc.ServiceType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(6)
public class SettingsServiceManableRunner implements ApplicationRunner {

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;
    @Autowired
    private SettingsServiceManable settingsServiceManableService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // The interface class is the registration key, and the injected bean is its
        // implementation.
        mortenJpaNodeManager.registService(SettingsServiceManable.class, settingsServiceManableService,
                ServiceType.CLUSTER);
    }
}
