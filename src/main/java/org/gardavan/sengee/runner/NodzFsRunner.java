/*
 * At startup, registers nodzFsService with the node manager as a CLUSTER service under the
 * NodzFileSystemManager type. Order 5 places it before the runners ordered 6, 7 and 8.
 */
package org.gardavan.sengee.runner;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.fs.NodzFileSystemManager;
import org.gardavan.sengee.service.NodzFsService;
import org.gardavan.yee.rpc.ServiceType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(5)
public class NodzFsRunner implements ApplicationRunner {

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;
    @Autowired
    private NodzFsService nodzFsService;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // The first argument is the type the service is registered under, and nodzFsService is its
        // implementation.
        mortenJpaNodeManager.registService(NodzFileSystemManager.class, nodzFsService,
                ServiceType.CLUSTER);
    }
}
