/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): "{}" placeholder formatting. */
package org.gardavan.moql.util;

public abstract class StringFormater {

    /**
     * Replaces each "{}" in turn with the next argument; extra placeholders stay as they are.
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        int pos;
        while ((pos = pattern.indexOf("{}", from)) != -1 && args != null && argIndex < args.length) {
            sb.append(pattern, from, pos);
            sb.append(String.valueOf(args[argIndex++]));
            from = pos + 2;
        }
        sb.append(pattern.substring(from));
        return sb.toString();
    }
}
