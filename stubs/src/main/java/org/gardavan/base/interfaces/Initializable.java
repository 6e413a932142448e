/* Stand-in for the org.gardavan.base library (absent, not served by any registry): something with a start and an end. */
package org.gardavan.base.interfaces;

public interface Initializable {
    void initialize();

    void destroy();
}
