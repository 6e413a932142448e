package org.gardavan.sengee.dev.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.gardavan.lang.util.ClassLoaderUtils;

/**
 * Helpers for operator packages and the jars inside them.
 */
public abstract class JarUtils
{
    /**
     * Local file header signature of a zip (and so of a jar): "PK\3\4".
     */
    private static final byte[] ZIP_MAGIC = { 'P', 'K', 3, 4 };

    private static final String CLASS_SUFFIX = ".class";

    /**
     * Tells whether the stream holds a zip archive (a jar or an operator package) by its first
     * bytes. The stream must support mark/reset (e.g. a BufferedInputStream): it is reset to
     * where it was, so the caller can read the archive from the start.
     */
    public static boolean isJar(InputStream inputStream)
    {
        try
        {
            inputStream.mark(ZIP_MAGIC.length);
            try
            {
                for (byte b : ZIP_MAGIC)
                {
                    if (inputStream.read() != (b & 0xff))
                    {
                        return false;
                    }
                }
                return true;
            }
            finally
            {
                inputStream.reset();
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Loads, through the thread context class loader, the classes of the jar that lie in the
     * package directory packageDir ("a/b"), and in its sub-packages when recursive, and adds
     * those the filter accepts to classes.
     */
    public static void scanPackageInJar(JarFile jarFile, String packageDir,
            ClassLoaderUtils.ClassFilter filter, boolean recursive,
            Set<Class> classes) throws ClassNotFoundException
    {
        String prefix = packageDir.endsWith("/") ? packageDir : packageDir + "/";
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements())
        {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith(prefix)
                    || !name.endsWith(CLASS_SUFFIX))
            {
                continue;
            }
            if (!recursive && name.indexOf('/', prefix.length()) >= 0)
            {
                continue;
            }
            String className = name
                    .substring(0, name.length() - CLASS_SUFFIX.length())
                    .replace('/', '.');
            Class clazz = Class.forName(className, false, classLoader);
            if (filter.isMatch(clazz))
            {
                classes.add(clazz);
            }
        }
    }
}
