/* Stand-in for the org.gardavan.util library (absent, not served by any registry): file helpers. */
package org.gardavan.util.io;

import java.io.File;

public class FileUtils {
    /** Deletes the directory (or file) with all it holds; true when nothing is left. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
