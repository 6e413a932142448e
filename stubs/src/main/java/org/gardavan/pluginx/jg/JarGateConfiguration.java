/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): jar gate settings (YAML bean
   of sengee.yaml "jarGateConfiguration"). */
package org.gardavan.pluginx.jg;

import java.io.Serializable;
import java.util.Properties;

public class JarGateConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String jarGateName;

    /** the local jar library; relative paths resolve against the working directory */
    protected String localLibPath = "./lib";

    protected String remoteLibPath;

    protected String[] configFiles;

    /** gate properties, e.g. settingsServiceId (the id the file-system settings are kept under) */
    protected Properties gateProps = new Properties();

    public JarGateConfiguration() {
    }

    public String getJarGateName() {
        return jarGateName;
    }

    public void setJarGateName(String jarGateName) {
        this.jarGateName = jarGateName;
    }

    public String getLocalLibPath() {
        return localLibPath;
    }

    public void setLocalLibPath(String localLibPath) {
        this.localLibPath = localLibPath;
    }

    public String getRemoteLibPath() {
        return remoteLibPath;
    }

    public void setRemoteLibPath(String remoteLibPath) {
        this.remoteLibPath = remoteLibPath;
    }

    public String[] getConfigFiles() {
        return configFiles;
    }

    public void setConfigFiles(String[] configFiles) {
        this.configFiles = configFiles;
    }

    public Properties getGateProps() {
        return gateProps;
    }

    public void setGateProps(Properties gateProps) {
        this.gateProps = gateProps;
    }
}
