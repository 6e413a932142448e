/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): dependency lists of plugins
   ("x-1.2.jar:1.2" entries) turned into the jar sets of a run (one jar per artifact, highest version). */
package org.gardavan.pluginx.util;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gardavan.pluginx.JarBean;
import org.gardavan.util.cntr.DependencyPolicy;

public class DependencyUtils {
    /** key of the jars shared by all operators of a run */
    public static final String PUBLIC_KEY = "public";

    /** name-version[-classifier].jar */
    private static final Pattern JAR_NAME = Pattern
            .compile("^(.+?)-(\\d+(?:\\.[0-9A-Za-z]+)*(?:-SNAPSHOT)?)((?:-[A-Za-z][\\w.-]*)?)\\.jar$");

    /** "x-1.2.jar:1.2" -> JarBean("x-1.2.jar", "1.2"); an entry without ':' keeps a null version */
    public static Set<JarBean> calcJarBeans(Set<String> dependencies) {
        Set<JarBean> jarBeans = new LinkedHashSet<JarBean>();
        for (String dependency : dependencies) {
            if (dependency == null || dependency.trim().isEmpty()) {
                continue;
            }
            String entry = dependency.trim();
            int index = entry.lastIndexOf(':');
            if (index > 0) {
                jarBeans.add(new JarBean(entry.substring(0, index), entry.substring(index + 1)));
            } else {
                jarBeans.add(new JarBean(entry, null));
            }
        }
        return jarBeans;
    }

    /** per key: the jar names of the entries, one per artifact (the highest version) */
    public static Map<String, Set<String>> calcDependencies(Map<String, Set<String>> dependencies) {
        Map<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
        for (Map.Entry<String, Set<String>> entry : dependencies.entrySet()) {
            Map<String, JarBean> latest = new LinkedHashMap<String, JarBean>();
            if (entry.getValue() != null) {
                mergeLatest(latest, calcJarBeans(entry.getValue()));
            }
            result.put(entry.getKey(), jarNames(latest));
        }
        return result;
    }

    /**
     * The jar names of a run: under "public" the jars of all PublicFirst operators (one per
     * artifact, highest version); under each operator class its own jars when it is PrivateFirst,
     * else an empty set (the caller adds its main jar). Operators missing from the policies are
     * PublicFirst.
     */
    public static Map<String, Set<String>> calcDependenciesWithJarBeans(Map<String, Set<JarBean>> jarBeans,
            Map<String, DependencyPolicy> dependencyPolicies) {
        Map<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
        Map<String, JarBean> publicJars = new LinkedHashMap<String, JarBean>();
        result.put(PUBLIC_KEY, new LinkedHashSet<String>());
        for (Map.Entry<String, Set<JarBean>> entry : jarBeans.entrySet()) {
            DependencyPolicy policy = dependencyPolicies.get(entry.getKey());
            Set<JarBean> beans = entry.getValue() == null ? new LinkedHashSet<JarBean>() : entry.getValue();
            if (policy == DependencyPolicy.PrivateFirst) {
                Map<String, JarBean> own = new LinkedHashMap<String, JarBean>();
                mergeLatest(own, beans);
                result.put(entry.getKey(), jarNames(own));
            } else {
                mergeLatest(publicJars, beans);
                result.put(entry.getKey(), new LinkedHashSet<String>());
            }
        }
        result.get(PUBLIC_KEY).addAll(jarNames(publicJars));
        return result;
    }

    private static void mergeLatest(Map<String, JarBean> latest, Set<JarBean> jarBeans) {
        for (JarBean jarBean : jarBeans) {
            String artifact = getArtifactName(jarBean);
            JarBean current = latest.get(artifact);
            if (current == null || compareVersions(getVersion(jarBean), getVersion(current)) > 0) {
                latest.put(artifact, jarBean);
            }
        }
    }

    private static Set<String> jarNames(Map<String, JarBean> jarBeans) {
        Set<String> names = new LinkedHashSet<String>();
        for (JarBean jarBean : jarBeans.values()) {
            names.add(jarBean.getJar());
        }
        return names;
    }

    /** the jar's file name without its version: "x-1.2.jar" gives "x.jar", "y-1.0-linux.jar" gives "y-linux.jar" */
    public static String getArtifactName(JarBean jarBean) {
        String name = fileName(jarBean.getJar());
        String version = jarBean.getVersion();
        if (version != null && !version.isEmpty()) {
            int index = name.lastIndexOf("-" + version);
            if (index > 0) {
                return name.substring(0, index) + name.substring(index + 1 + version.length());
            }
        }
        Matcher matcher = JAR_NAME.matcher(name);
        if (matcher.matches()) {
            return matcher.group(1) + matcher.group(3) + ".jar";
        }
        return name;
    }

    /** the bean's version, else the one in its file name, else null */
    public static String getVersion(JarBean jarBean) {
        if (jarBean.getVersion() != null && !jarBean.getVersion().isEmpty()) {
            return jarBean.getVersion();
        }
        Matcher matcher = JAR_NAME.matcher(fileName(jarBean.getJar()));
        return matcher.matches() ? matcher.group(2) : null;
    }

    /** compares dotted versions part by part (numbers numerically); null is the lowest */
    public static int compareVersions(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String[] parts1 = v1.split("[.\\-]");
        String[] parts2 = v2.split("[.\\-]");
        for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
            int result;
            if (parts1[i].matches("\\d+") && parts2[i].matches("\\d+")) {
                result = new BigInteger(parts1[i]).compareTo(new BigInteger(parts2[i]));
            } else {
                result = parts1[i].compareTo(parts2[i]);
            }
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(parts1.length, parts2.length);
    }

    private static String fileName(String jar) {
        return jar.substring(Math.max(jar.lastIndexOf('/'), jar.lastIndexOf('\\')) + 1);
    }
}
