/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): base jars per computing
   framework read from JSON lists (a file, or "classpath:oyez.json"), e.g. ["commons-io-2.16.1.jar", ...]. */
package org.gardavan.pluginx.dev;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.util.DependencyUtils;
import org.gardavan.util.io.InputStreamUtils;

public class LocalJarBase implements JarBase {
    /** framework -> artifact name -> version of its base jar */
    protected Map<String, Map<String, String>> baseJars = new HashMap<String, Map<String, String>>();

    /**
     * @param baseFiles framework -> JSON list of its jar names ("x-1.2.jar" or "x-1.2.jar:1.2")
     */
    public LocalJarBase(Map<String, String> baseFiles) throws IOException {
        for (Map.Entry<String, String> entry : baseFiles.entrySet()) {
            List<String> jars = GsonUtils.toList(String[].class,
                    InputStreamUtils.readStringFromResource(entry.getValue()));
            Map<String, String> artifacts = new HashMap<String, String>();
            for (JarBean jarBean : DependencyUtils.calcJarBeans(new LinkedHashSet<String>(jars))) {
                artifacts.put(DependencyUtils.getArtifactName(jarBean),
                        DependencyUtils.getVersion(jarBean));
            }
            baseJars.put(entry.getKey(), artifacts);
        }
    }

    @Override
    public List<JarBean> excludeBaseJars(String computionFramework, List<JarBean> jarBeans) {
        return excludeBaseJars(computionFramework, jarBeans, false);
    }

    @Override
    public List<JarBean> excludeBaseJars(String computionFramework, List<JarBean> jarBeans,
            boolean highVersionFirst) {
        Map<String, String> artifacts = baseJars.get(computionFramework);
        List<JarBean> result = new LinkedList<JarBean>();
        for (JarBean jarBean : jarBeans) {
            String artifact = DependencyUtils.getArtifactName(jarBean);
            if (artifacts == null || !artifacts.containsKey(artifact)) {
                result.add(jarBean);
            } else if (highVersionFirst && DependencyUtils.compareVersions(DependencyUtils.getVersion(jarBean),
                    artifacts.get(artifact)) > 0) {
                result.add(jarBean);
            }
        }
        return result;
    }
}
