/*
 * Lookup contract for operator implementation details, namely class name, main jar, dependency
 * jars, operator name and tag, keyed by operator name, class and version.
 */
package org.gardavan.sengee.helper;

import java.util.Set;

import org.gardavan.pluginx.JarBean;

public interface OperatorWicket {
    public String getClazz(String name, String version);

    public String getMainJar(String name, String version);

    public String getMainJar(String name);

    public String getClazzByClazz(String clazz, String version);

    public Set<JarBean> getDependencies(String name, String version);

    public String getNameByClazz(String clazz);

    public String getTagByClazzAndName(String clazz, String name);
}
