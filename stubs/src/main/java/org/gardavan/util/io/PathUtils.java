/* Stand-in for the org.gardavan.util library (absent, not served by any registry): path text helpers ('/'
   separated). */
package org.gardavan.util.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class PathUtils {
    /** dir and name joined by exactly one '/': ("a/", "/b") gives "a/b" */
    public static String applyPath(String dir, String name) {
        String d = dir;
        while (d.endsWith("/") || d.endsWith("\\")) {
            d = d.substring(0, d.length() - 1);
        }
        String n = name;
        while (n.startsWith("/") || n.startsWith("\\")) {
            n = n.substring(1);
        }
        return String.format("%s/%s", d, n);
    }

    /** the last segment: "/a/b.jar" gives "b.jar" */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(lastSeparator(path) + 1);
    }

    /** the directory part with its trailing '/': "/a/b.xml" gives "/a/", "b.xml" gives "" */
    public static String getFilePath(String path) {
        return path.substring(0, lastSeparator(path) + 1);
    }

    /** the canonical absolute path with '/' separators, ending with '/' */
    public static String translatePath2CanonicalPath(String path) {
        try {
            String canonical = new File(path).getCanonicalPath().replace('\\', '/');
            return canonical.endsWith("/") ? canonical : canonical + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(String.format("Invalid path '%s'!", path), e);
        }
    }

    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
