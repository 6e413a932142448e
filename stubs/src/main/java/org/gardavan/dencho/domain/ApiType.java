/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): what a data API serves; entries are
   listed by it, and every entry is called by running its job. */
package org.gardavan.dencho.domain;

public enum ApiType {
    /** data read or computed by an API flow */
    DATA,
    /** a model's predictions */
    MODEL,
    /** any other API flow */
    FLOW
}
