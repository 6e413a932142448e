/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): a place tasks can run, as a selector sees
   it. */
package org.gardavan.wangee.gs;

import java.io.Serializable;
import java.util.Map;

public interface AllocatableGeeSource {

    /**
     * The source's tags: "workNode" holds its node name (a String); other tags hold a String or a
     * String[].
     */
    Map<String, Serializable> getTags();
}
