/*
 * Serializable aggregate that groups the configuration parts: a map of yee properties, file-system
 * settings, jar gate settings and engine settings. Each part is exposed through a plain getter and
 * setter, with no validation and no defaults.
 */
package org.gardavan.sengee.conf;

import java.io.Serializable;
import java.util.Map;

import org.gardavan.pluginx.jg.JarGateConfiguration;
import org.gardavan.sengee.engine.SengeeEngineConfiguration;

/**
 * Every field stays null until its setter is called; serializing an instance also serializes
 * whatever the four fields reference, so those objects must be serializable too or writing fails
 * with NotSerializableException.
 */
public class SengeeConfiguration implements Serializable {
    /**
     * yee properties.
     */
    protected Map<String, Object> yeeProps;
    /**
     * fs configuration
     */
    protected FsConfiguration fsConfiguration;
    /**
     * jar gate configuration
     */
    protected JarGateConfiguration jarGateConfiguration;
    /**
     * sengee engine configuration
     */
    protected SengeeEngineConfiguration sengeeEngineConfiguration;

    public Map<String, Object> getYeeProps() {
        return yeeProps;
    }

    /**
     * Stores the map reference as passed, so later changes made to that map by the caller are
     * visible through getYeeProps.
     */
    public void setYeeProps(Map<String, Object> yeeProps) {
        this.yeeProps = yeeProps;
    }

    public FsConfiguration getFsConfiguration() {
        return fsConfiguration;
    }

    public void setFsConfiguration(FsConfiguration fsConfiguration) {
        this.fsConfiguration = fsConfiguration;
    }

    public JarGateConfiguration getJarGateConfiguration() {
        return jarGateConfiguration;
    }

    public void setJarGateConfiguration(
            JarGateConfiguration jarGateConfiguration) {
        this.jarGateConfiguration = jarGateConfiguration;
    }

    public SengeeEngineConfiguration getSengeeEngineConfiguration() {
        return sengeeEngineConfiguration;
    }

    public void setSengeeEngineConfiguration(
            SengeeEngineConfiguration sengeeEngineConfiguration) {
        this.sengeeEngineConfiguration = sengeeEngineConfiguration;
    }

}
