/* Stand-in for the org.gardavan.lang library (absent, not served by any registry): a URL class loader that looks in
   its own jars before its parent, except for the parent-first package prefixes. */
package org.gardavan.lang.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ChildFirstClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    protected String[] parentFirstPatterns;
    protected String[] parentFirstExcludes;

    /**
     * parentFirstPatterns: class name prefixes (e.g. "org.gardavan") loaded by the parent first;
     * parentFirstExcludes: prefixes among those that are still loaded child-first.
     */
    public ChildFirstClassLoader(URL[] urls, ClassLoader parent, String[] parentFirstPatterns,
            String[] parentFirstExcludes) {
        super(urls, parent);
        this.parentFirstPatterns = parentFirstPatterns == null ? new String[0] : parentFirstPatterns;
        this.parentFirstExcludes = parentFirstExcludes == null ? new String[0] : parentFirstExcludes;
    }

    protected boolean isParentFirst(String name) {
        if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.")
                || name.startsWith("sun.")) {
            return true;
        }
        for (String exclude : parentFirstExcludes) {
            if (name.startsWith(exclude)) {
                return false;
            }
        }
        for (String pattern : parentFirstPatterns) {
            if (name.startsWith(pattern)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null) {
                if (isParentFirst(name)) {
                    clazz = super.loadClass(name, false);
                } else {
                    try {
                        clazz = findClass(name);
                    } catch (ClassNotFoundException e) {
                        clazz = super.loadClass(name, false);
                    }
                }
            }
            if (resolve) {
                resolveClass(clazz);
            }
            return clazz;
        }
    }

    @Override
    public URL getResource(String name) {
        if (!isParentFirst(name.replace('/', '.'))) {
            URL url = findResource(name);
            if (url != null) {
                return url;
            }
        }
        return super.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> urls = new ArrayList<URL>();
        if (isParentFirst(name.replace('/', '.'))) {
            urls.addAll(Collections.list(super.getResources(name)));
        } else {
            urls.addAll(Collections.list(findResources(name)));
            ClassLoader parent = getParent();
            if (parent != null) {
                urls.addAll(Collections.list(parent.getResources(name)));
            }
        }
        return Collections.enumeration(urls);
    }
}
