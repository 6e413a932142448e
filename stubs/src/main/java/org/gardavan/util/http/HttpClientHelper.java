/* Stand-in for the org.gardavan.util library (absent, not served by any registry): builds Apache httpclient 4.5
   requests and clients. */
package org.gardavan.util.http;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

public class HttpClientHelper {
    /**
     * The request for uri: params go into the query string, headers are added, form params become
     * a UTF-8 url-encoded body; a body text (when given) becomes the entity instead.
     */
    public static HttpUriRequest buildHttpUriRequest(String uri, RequestBuilder requestBuilder,
            Map<String, String> params, Map<String, String> headers, Map<String, String> formParams,
            String body) throws IOException {
        try {
            URIBuilder uriBuilder = new URIBuilder(uri);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    uriBuilder.addParameter(entry.getKey(), entry.getValue());
                }
            }
            requestBuilder.setUri(uriBuilder.build());
        } catch (URISyntaxException e) {
            throw new IOException(String.format("Invalid uri '%s'!", uri), e);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (formParams != null && !formParams.isEmpty()) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            requestBuilder.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        }
        if (body != null) {
            requestBuilder.setEntity(new StringEntity(body, ContentType.create("text/plain", StandardCharsets.UTF_8)));
        }
        return requestBuilder.build();
    }

    /** A client on the given (shared) connection pool. */
    public static CloseableHttpClient generateClient(HttpClientConnectionManager clientConnectionManager) {
        return HttpClients.custom().setConnectionManager(clientConnectionManager).build();
    }
}
