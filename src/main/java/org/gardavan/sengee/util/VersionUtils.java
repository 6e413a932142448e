package org.gardavan.sengee.util;

/**
 * Versions of mementos, written as dot-separated numbers ("0.1", "1.2.3").
 */
public abstract class VersionUtils {
    public static final String FIRST_VERSION = "0.1";

    /**
     * The version that follows the given one: its last number plus one, with no carry into the
     * numbers before it ("0.1" gives "0.2", "0.9" gives "0.10"). An empty version gives the first
     * version.
     */
    public static String next(String version) {
        if (version == null || version.trim().isEmpty()) {
            return FIRST_VERSION;
        }
        version = version.trim();
        int index = version.lastIndexOf('.');
        String last = version.substring(index + 1);
        return version.substring(0, index + 1) + (Integer.parseInt(last) + 1);
    }
}
