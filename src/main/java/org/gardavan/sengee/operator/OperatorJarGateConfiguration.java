/*
 * Holds the settings for one jar gate as a serializable bean: a name, local and remote library
 * paths, a list of config files and free-form properties. Every field has a plain getter and
 * setter with no checks.
 */
package org.gardavan.sengee.operator;

import java.io.Serializable;
import java.util.Properties;

public class OperatorJarGateConfiguration implements Serializable
{
    protected String jarGateName;
    /**
     * Defaults to a relative lib directory, resolved against the process working directory; the
     * other fields start as null.
     */
    protected String localLibPath = "./lib";
    protected String remoteLibPath;
    /**
     * The getter returns this same array rather than a copy, so a caller that changes its elements
     * changes this configuration.
     */
    protected String[] configFiles;
    /**
     * Optional extra key/value settings for the gate; stays null until set.
     */
    protected Properties gateProps;

    public OperatorJarGateConfiguration()
    {
    }

    public String getJarGateName()
    {
        return jarGateName;
    }

    public void setJarGateName(String jarGateName)
    {
        this.jarGateName = jarGateName;
    }

    public String getLocalLibPath()
    {
        return localLibPath;
    }

    public void setLocalLibPath(String localLibPath)
    {
        this.localLibPath = localLibPath;
    }

    public String getRemoteLibPath()
    {
        return remoteLibPath;
    }

    public void setRemoteLibPath(String remoteLibPath)
    {
        this.remoteLibPath = remoteLibPath;
    }

    public Properties getGateProps()
    {
        return gateProps;
    }

    public void setGateProps(Properties gateProps)
    {
        this.gateProps = gateProps;
    }

    public String[] getConfigFiles()
    {
        return configFiles;
    }

    public void setConfigFiles(String[] configFiles)
    {
        this.configFiles = configFiles;
    }
}
