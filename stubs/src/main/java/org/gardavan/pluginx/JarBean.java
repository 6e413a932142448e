/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): a jar (file name or path) and
   its version. */
package org.gardavan.pluginx;

import java.io.Serializable;
import java.util.Objects;

public class JarBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String jar;

    private String version;

    public JarBean(String jar, String version) {
        this.jar = jar;
        this.version = version;
    }

    public String getJar() {
        return jar;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JarBean)) {
            return false;
        }
        JarBean other = (JarBean) obj;
        return Objects.equals(jar, other.jar) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(jar, version);
    }

    /** "jar:version", the form of a descriptor's dependency entry */
    @Override
    public String toString() {
        return String.format("%s:%s", jar, version);
    }
}
