/* Stand-in for the org.gardavan.util library (absent, not served by any registry): resource URIs
   ("/PrcGrp/<id>/<id>"). */
package org.gardavan.util.net;

public class ResourceUriUtils {
    /** parentUri + "/" + name with a single '/' between them */
    public static String make(String parentUri, String name) {
        if (parentUri == null || parentUri.isEmpty()) {
            return name.startsWith("/") ? name : "/" + name;
        }
        String parent = parentUri.endsWith("/") ? parentUri.substring(0, parentUri.length() - 1) : parentUri;
        String child = name.startsWith("/") ? name.substring(1) : name;
        return String.format("%s/%s", parent, child);
    }

    /** the last segment of the uri (the resource id) */
    public static String getName(String uri) {
        String u = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        return u.substring(u.lastIndexOf('/') + 1);
    }
}
