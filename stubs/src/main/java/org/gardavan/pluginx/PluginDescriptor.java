/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): what a plugin package's
   descriptor XML says (the common part of operator and program plugins). */
package org.gardavan.pluginx;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;

public class PluginDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    private String type;

    private String provider;

    private String portrait;

    private String version;

    private String pluginInterface;

    private String pluginJar;

    private String envInitCommand;

    private Map<String, String> tags = new LinkedHashMap<String, String>();

    private GroupParameter parameters = new GroupParameter();

    private List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();

    /** entries "file.jar:version" */
    private List<String> dependencies = new LinkedList<String>();

    private Map<String, String> props = new HashMap<String, String>();

    public PluginDescriptor() {
    }

    public PluginDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPluginInterface() {
        return pluginInterface;
    }

    public void setPluginInterface(String pluginInterface) {
        this.pluginInterface = pluginInterface;
    }

    public String getPluginJar() {
        return pluginJar;
    }

    public void setPluginJar(String pluginJar) {
        this.pluginJar = pluginJar;
    }

    public String getEnvInitCommand() {
        return envInitCommand;
    }

    public void setEnvInitCommand(String envInitCommand) {
        this.envInitCommand = envInitCommand;
    }

    /** the live tag map */
    public Map<String, String> getAllTags() {
        return tags;
    }

    public void addTag(String name, String value) {
        tags.put(name, value);
    }

    public GroupParameter getParameters() {
        return parameters;
    }

    public void setParameters(GroupParameter parameters) {
        this.parameters = parameters;
    }

    public List<CompoxDescriptor> getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }
}
