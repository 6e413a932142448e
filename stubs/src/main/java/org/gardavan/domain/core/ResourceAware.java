/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): a resource with an id and a URI. */
package org.gardavan.domain.core;

public interface ResourceAware {
    String getId();

    void setId(String id);

    String getUri();

    void setUri(String uri);
}
