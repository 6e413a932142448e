/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): the jars a computing
   framework already brings, which plugin packages need not carry. */
package org.gardavan.pluginx.dev;

import java.util.List;

import org.gardavan.pluginx.JarBean;

public interface JarBase {
    /** the jars without those the framework already has */
    List<JarBean> excludeBaseJars(String computionFramework, List<JarBean> jarBeans);

    /**
     * @param highVersionFirst true: a jar whose version is higher than the framework's copy is
     *                         kept; false: every jar the framework has is dropped
     */
    List<JarBean> excludeBaseJars(String computionFramework, List<JarBean> jarBeans, boolean highVersionFirst);
}
