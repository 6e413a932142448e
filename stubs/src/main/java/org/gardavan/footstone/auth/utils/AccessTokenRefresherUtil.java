/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): refreshes an account's
   credentials with the refresher class shipped in the account's jars. */
package org.gardavan.footstone.auth.utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.pluginx.jg.JarGate;

public class AccessTokenRefresherUtil {
    public static final String REFRESH_METHOD = "refresh";

    /**
     * Loads refreshClass from the dependency jars ("name.jar:version", fetched through the jar
     * gate) and returns what its public refresh(AuthSettings, Map) gives. Without a refresher
     * class the settings are returned as they are.
     */
    public AuthSettings refresh(AuthSettings authSettings, String refreshClass, List<String> dependencies,
            Map<String, Object> accountContext, JarGate jarGate) {
        if (refreshClass == null || refreshClass.trim().isEmpty()) {
            return authSettings;
        }
        List<URL> urls = new ArrayList<URL>();
        try {
            if (dependencies != null) {
                for (String dependency : dependencies) {
                    int index = dependency.lastIndexOf(':');
                    urls.add(jarGate.getJarURL(index > 0 ? dependency.substring(0, index) : dependency));
                }
            }
            try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
                    AccessTokenRefresherUtil.class.getClassLoader())) {
                Class<?> clazz = loader.loadClass(refreshClass);
                Object refresher = clazz.getDeclaredConstructor().newInstance();
                Method method = clazz.getMethod(REFRESH_METHOD, AuthSettings.class, Map.class);
                return (AuthSettings) method.invoke(refresher, authSettings, accountContext);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(String.format("Refresh with '%s' failed!", refreshClass), e);
        }
    }
}
