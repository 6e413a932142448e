/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): an object that lives in a resource space. */
package org.gardavan.domain.core;

public interface ResourceSpaceBased {
    String getResourceSpace();

    void setResourceSpace(String resourceSpace);
}
