/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): an account type described by an
   operator package, sent to the auth-settings server. */
package org.gardavan.footstone.auth.common;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.pluginx.PluginResourceDto;
import org.springframework.beans.BeanUtils;

public class AccountResDescDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    private String type;

    private String version;

    private String portrait;

    private String descriptor;

    private List<String> dependencies = new LinkedList<String>();

    public AccountResDescDto() {
    }

    /** Copies the same-named properties of the package's resource. */
    public AccountResDescDto(PluginResourceDto pluginResourceDto) {
        BeanUtils.copyProperties(pluginResourceDto, this);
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }
}
