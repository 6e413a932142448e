/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a page request; pageNo is 0-based. */
package org.gardavan.datax.sd;

import java.io.Serializable;

public interface PageMetadata extends Serializable {
    int getPageNo();

    int getPageSize();
}
