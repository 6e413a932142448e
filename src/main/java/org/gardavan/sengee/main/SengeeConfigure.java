/*
 * Loads sengee.yaml from the classpath into SengeeConfiguration and wangee.yaml into
 * WangeeConfiguration, and exposes each as a bean. Any IOException from loading propagates out of
 * the bean method and stops the bean from being created.
 */
package org.gardavan.sengee.main;

import java.io.IOException;

import org.gardavan.sengee.conf.SengeeConfiguration;
import org.gardavan.sengee.util.YmlUtils;
import org.gardavan.wangee.conf.WangeeConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SengeeConfigure {

    @Bean
    public SengeeConfiguration loadSengeeConfiguration() throws IOException {
        return YmlUtils.loadConfiguration("classpath:sengee.yaml",
                SengeeConfiguration.class);
    }

    @Bean
    public WangeeConfiguration loadWangeeConfiguration() throws IOException {
        return YmlUtils.loadConfiguration("classpath:wangee.yaml",
                WangeeConfiguration.class);
    }
}
