/*
 * Builds the JarGate bean from the loaded SengeeConfiguration. It first turns the file-system
 * settings into a GroupParameter. It then creates a base gate from the jar-gate settings, the
 * broker configuration read from that parameter, and the auth settings service. It wraps that gate
 * in a SengeeJarGate that also uses the jar dependency service and a stamp file. Finally it
 * registers the same GroupParameter with the SettingsService, under an id taken from the gate
 * properties.
 */
package org.gardavan.sengee.main;

import java.io.IOException;

import org.gardavan.brackets.util.FSConfigurationUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.pluginx.jg.JarGateConfiguration;
import org.gardavan.pluginx.jg.JarGateFactory;
import org.gardavan.sengee.conf.FsConfiguration;
import org.gardavan.sengee.conf.SengeeConfiguration;
import org.gardavan.sengee.jg.JarDependencyService;
import org.gardavan.sengee.jg.SengeeJarGate;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JarGateConfigure {

    @Autowired
    protected SengeeConfiguration sengeeConfiguration;

    @Autowired
    protected AuthSettingsService authSettingsService;

    @Autowired
    protected JarDependencyService jarDependencyService;

    @Autowired
    protected SettingsService settingsService;

    @Bean
    public JarGate jarGate() throws IOException, XmlAccessException {
        FsConfiguration fsConfiguration = sengeeConfiguration
                .getFsConfiguration();
        JarGateConfiguration jarGateConfiguration = sengeeConfiguration
                .getJarGateConfiguration();
        // The GroupParameter is built once and used twice: to read the broker configuration for
        // the factory and to register settings with the SettingsService.
        GroupParameter groupParameter = FSConfigurationUtils
                .toGroupParameter(fsConfiguration.getBrokerType(),
                        fsConfiguration.getBrokerName(),
                        fsConfiguration.getBaseDir(),
                        fsConfiguration.getParameterFile(),
                        fsConfiguration.getConfFiles());
        // Properties.getProperty returns null when the key is absent, and that null id is then
        // handed unchanged to addSettings.
        String settingsServiceId = jarGateConfiguration.getGateProps()
                .getProperty("settingsServiceId");
        JarGate jarGate = JarGateFactory.createJarGate(jarGateConfiguration,
                FSConfigurationUtils.readUflBrokerConfiguration(groupParameter),
                authSettingsService);
        // The stamp file is named jarStamp.json and is placed under the configured local lib path.
        String jarStampFile = PathUtils.applyPath(
                jarGateConfiguration.getLocalLibPath(), "jarStamp.json");
        // The bean returned is this wrapper, so every injection point for JarGate receives the
        // SengeeJarGate rather than the factory's gate.
        jarGate = new SengeeJarGate(jarGate, jarDependencyService,
                jarStampFile);
        settingsService.addSettings(settingsServiceId, groupParameter);
        return jarGate;
    }
}
