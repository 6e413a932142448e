/*
 * Overwrites headers on an incoming servlet request, which the servlet API only allows code to
 * read. It reaches Tomcat's MimeHeaders by reflection, following the request, inner request,
 * coyoteRequest and headers fields in turn. It then replaces each named header with a single
 * value.
 */
package org.gardavan.sengee.aspect;

import java.lang.reflect.Field;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.util.http.MimeHeaders;
import org.gardavan.sengee.exception.SengeeRuntimeException;

public abstract class HttpRequestUtils {
    public static void setHeaders(HttpServletRequest request, Map<String, String> headerMap) {
        // A null or empty map is a no-op and skips the reflective lookup entirely.
        if (headerMap == null || headerMap.isEmpty()) {
            return;
        }
        MimeHeaders headers = getHeaders(request);
        for (Map.Entry<String, String> header : headerMap.entrySet()) {
            // Removing the header first leaves it with exactly one value, the new one, rather than
            // adding the value alongside the old ones.
            headers.removeHeader(header.getKey());
            headers.addValue(header.getKey()).setString(header.getValue());
        }
    }

    public static void setHeader(HttpServletRequest request, String key, String value) {
        // A null or empty key changes nothing, but a null value is still written.
        if (key == null || key.isEmpty()) {
            return;
        }
        MimeHeaders headers = getHeaders(request);
        headers.removeHeader(key);
        headers.addValue(key).setString(value);
    }

    // reads the Tomcat coyote request headers through reflection
    protected static MimeHeaders getHeaders(HttpServletRequest request) {
        Class<? extends HttpServletRequest> requestClass = request.getClass();
        try {
            // getDeclaredField checks only the runtime class itself, not its superclasses. This
            // works only when that exact class declares a field named request; otherwise
            // NoSuchFieldException is raised and wrapped below.
            Field requestField = requestClass.getDeclaredField("request");
            requestField.setAccessible(true);
            Object innerRequest = requestField.get(request);
            Field coyoteRequestField = innerRequest.getClass().getDeclaredField("coyoteRequest");
            coyoteRequestField.setAccessible(true);
            Object coyoteRequest = coyoteRequestField.get(innerRequest);
            Field headers = coyoteRequest.getClass().getDeclaredField("headers");
            headers.setAccessible(true);
            MimeHeaders mimeHeaders = (MimeHeaders) headers.get(coyoteRequest);
            return mimeHeaders;
        } catch (Exception e) {
            throw new SengeeRuntimeException("get request headers failed!", e);
        }
    }
}
