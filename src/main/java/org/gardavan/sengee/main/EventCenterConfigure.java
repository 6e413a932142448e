/*
 * Spring configuration that builds the single EventCenter bean, giving it an event generator
 * context backed by the node manager bean that Spring injects.
 */
package org.gardavan.sengee.main;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.ec.EventCenter;
import org.gardavan.sengee.ec.SengeeEventGeneratorContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EventCenterConfigure {

    @Bean
    public EventCenter eventCenter(MortenJpaNodeManager mortenJpaNodeManager) {
        return new EventCenter(new SengeeEventGeneratorContext(
                mortenJpaNodeManager));
    }
}
