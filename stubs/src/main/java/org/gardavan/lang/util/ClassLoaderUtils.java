/* Stand-in for the org.gardavan.lang library (absent, not served by any registry): class loader helpers and scanning
   packages or jars for classes. */
package org.gardavan.lang.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public abstract class ClassLoaderUtils {
    public interface ClassFilter {
        boolean isMatch(Class clazz);
    }

    /** The thread context class loader, else the loader of this class. */
    public static ClassLoader getDefaultClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = ClassLoaderUtils.class.getClassLoader();
        }
        return classLoader;
    }

    /** Makes the loader the thread context class loader; returns the previous one. */
    public static ClassLoader overrideThreadContextClassLoader(ClassLoader classLoader) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(classLoader);
        return previous;
    }

    /**
     * The classes of these packages (in directories or jars of the class path of the default class loader)
     * that the filter accepts; with recursive, sub-packages too.
     */
    public static Set<Class> scanPackages(List<String> packages, ClassFilter filter, boolean recursive)
            throws IOException, ClassNotFoundException {
        ClassLoader classLoader = getDefaultClassLoader();
        Set<Class> classes = new LinkedHashSet<Class>();
        for (String pkg : packages) {
            String path = pkg.replace('.', '/');
            Enumeration<URL> urls = classLoader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File dir = new File(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8.name()));
                    scanDirectory(dir, pkg, classLoader, filter, recursive, classes);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jarFile = connection.getJarFile()) {
                        scanJar(jarFile, path, classLoader, filter, recursive, classes);
                    }
                }
            }
        }
        return classes;
    }

    /**
     * The classes of a jar that the filter accepts. They are loaded through the default class loader, falling
     * back to the jar itself for classes that loader cannot see.
     */
    public static void scanClassesInJar(JarFile jarFile, ClassFilter filter, boolean recursive, Set<Class> classes)
            throws IOException, ClassNotFoundException {
        ClassLoader classLoader = new URLClassLoader(new URL[] { new File(jarFile.getName()).toURI().toURL() },
                getDefaultClassLoader());
        scanJar(jarFile, "", classLoader, filter, recursive, classes);
    }

    protected static void scanDirectory(File dir, String pkg, ClassLoader classLoader, ClassFilter filter,
            boolean recursive, Set<Class> classes) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    scanDirectory(file, pkg + "." + file.getName(), classLoader, filter, recursive, classes);
                }
            } else if (file.getName().endsWith(".class")) {
                String className = pkg + "." + file.getName().substring(0, file.getName().length() - 6);
                addClass(className, classLoader, filter, classes);
            }
        }
    }

    /** path: the package directory ("" for the whole jar). */
    protected static void scanJar(JarFile jarFile, String path, ClassLoader classLoader, ClassFilter filter,
            boolean recursive, Set<Class> classes) throws ClassNotFoundException {
        String prefix = path.isEmpty() ? "" : path + "/";
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (!name.endsWith(".class") || !name.startsWith(prefix) || name.endsWith("module-info.class")) {
                continue;
            }
            String rest = name.substring(prefix.length());
            if (!recursive && !path.isEmpty() && rest.indexOf('/') != -1) {
                continue;
            }
            addClass(name.substring(0, name.length() - 6).replace('/', '.'), classLoader, filter, classes);
        }
    }

    /** Classes whose dependencies are missing (LinkageError) are left out. */
    protected static void addClass(String className, ClassLoader classLoader, ClassFilter filter,
            Set<Class> classes) throws ClassNotFoundException {
        try {
            Class clazz = Class.forName(className, false, classLoader);
            if (filter.isMatch(clazz)) {
                classes.add(clazz);
            }
        } catch (LinkageError e) {
            // a class of the package whose dependencies are not on the class path
        }
    }
}
