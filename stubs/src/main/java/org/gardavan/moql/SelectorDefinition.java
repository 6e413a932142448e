/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a parsed SELECT statement. */
package org.gardavan.moql;

import java.io.Serializable;

public interface SelectorDefinition extends Serializable {
}
