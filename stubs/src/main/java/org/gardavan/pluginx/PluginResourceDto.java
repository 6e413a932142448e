/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): a plugin resource as sent to
   other services (JSON bean). */
package org.gardavan.pluginx;

import java.io.Serializable;

public class PluginResourceDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    /** e.g. "account" */
    private String type;

    private String version;

    /** Base64 image */
    private String portrait;

    /** the resource's own description (XML or JSON text) */
    private String descriptor;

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
}
