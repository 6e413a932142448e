/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a uniform file locator
   "scheme://broker/path/to/file". */
package org.gardavan.brackets.ufl;

import java.io.Serializable;

public class UFL implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String scheme;

    protected String authority;

    protected String path;

    /**
     * Splits "scheme://authority/path"; repeated '/' are folded and a trailing '/' dropped, so
     * the path is "/" or "/a/b". Text without "://" is taken as a bare path.
     */
    public UFL(String url) {
        String rest = url;
        int index = url.indexOf("://");
        if (index >= 0) {
            scheme = url.substring(0, index);
            rest = url.substring(index + 3);
            int slash = rest.indexOf('/');
            authority = slash < 0 ? rest : rest.substring(0, slash);
            rest = slash < 0 ? "" : rest.substring(slash);
        }
        path = normalize(rest);
    }

    protected static String normalize(String path) {
        String result = ("/" + path).replaceAll("/{2,}", "/");
        if (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAuthority() {
        return authority;
    }

    /** The path after scheme://authority, "/" for the root. */
    public String getPath() {
        return path;
    }

    /** The last segment of the path, "" for the root. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The locator of a child of this one. */
    public UFL child(String name) {
        return new UFL(toString() + "/" + name);
    }

    @Override
    public String toString() {
        if (scheme == null) {
            return path;
        }
        return scheme + "://" + authority + (path.equals("/") ? "" : path);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UFL && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
