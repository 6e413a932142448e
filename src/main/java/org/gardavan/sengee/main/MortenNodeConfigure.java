/*
 * Supplies the node manager and node configuration service beans. The manager is created from the
 * yee property map of SengeeConfiguration after every value in that map has been converted to a
 * string.
 */
package org.gardavan.sengee.main;

import java.util.Map;
import java.util.Properties;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.morten.node.mgmt.MortenNodeConfigurationService;
import org.gardavan.morten.node.service.NodeConfigurationService;
import org.gardavan.sengee.conf.SengeeConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MortenNodeConfigure {

    @Autowired
    protected SengeeConfiguration sengeeConfiguration;

    @Bean
    public MortenJpaNodeManager mortenNodeManager() {
        Properties properties = toProperties(
                sengeeConfiguration.getYeeProps());
        MortenJpaNodeManager mortenNodeManager = new MortenJpaNodeManager(
                properties);
        return mortenNodeManager;
    }

    /**
     * Copies the map into Properties, converting each value with toString; for example, an Integer
     * 8080 becomes "8080". A null value makes toString throw NullPointerException, as does a null
     * map at entrySet.
     */
    protected Properties toProperties(Map<String, Object> yeeProps) {
        Properties props = new Properties();
        for (Map.Entry<String, Object> entry : yeeProps.entrySet()) {
            props.setProperty(entry.getKey(), entry.getValue().toString());
        }
        return props;
    }

    @Bean
    public NodeConfigurationService nodeConfigurationService() {
        NodeConfigurationService nodeConfigurationService = new MortenNodeConfigurationService();
        return nodeConfigurationService;
    }
}
