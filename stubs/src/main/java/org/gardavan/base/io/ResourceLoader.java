/* Stand-in for the org.gardavan.base library (absent, not served by any registry): finds a resource by location. */
package org.gardavan.base.io;

public interface ResourceLoader {
    Resource getResource(String location);
}
