/*
 * Holds the settings of a program plugin on top of the common plugin descriptor fields: the
 * computation framework and its version, the development language, the command parameters and the
 * main archive. The main command has no field of its own; it is read and written through the
 * plugin interface property, so setting either one changes both.
 */
package org.gardavan.sengee.devpkg;

import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.DevLang;

public class ProgramPluginDescriptor extends PluginDescriptor
{
    private ComputionFramework computionFramework;

    private String cfVersion;

    /**
     * Defaults to Java, so a descriptor whose XML has no devLang element stays Java.
     */
    private DevLang devLang = DevLang.Java;

    private String commandParams;

    private String mainArchive;

    public ComputionFramework getComputionFramework()
    {
        return computionFramework;
    }

    public void setComputionFramework(ComputionFramework computionFramework)
    {
        this.computionFramework = computionFramework;
    }

    public String getCfVersion()
    {
        return cfVersion;
    }

    public void setCfVersion(String cfVersion)
    {
        this.cfVersion = cfVersion;
    }

    public DevLang getDevLang()
    {
        return devLang;
    }

    public void setDevLang(DevLang devLang)
    {
        this.devLang = devLang;
    }

    // The main command is stored as the plugin interface
    public String getMainCommand()
    {
        return getPluginInterface();
    }

    public void setMainCommand(String mainCommand)
    {
        setPluginInterface(mainCommand);
    }

    public String getCommandParams()
    {
        return commandParams;
    }

    public void setCommandParams(String commandParams)
    {
        this.commandParams = commandParams;
    }

    public String getMainArchive()
    {
        return mainArchive;
    }

    public void setMainArchive(String mainArchive)
    {
        this.mainArchive = mainArchive;
    }
}
