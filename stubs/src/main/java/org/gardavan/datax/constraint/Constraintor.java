/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): checks values against a
   constraint. */
package org.gardavan.datax.constraint;

import java.io.Serializable;

public interface Constraintor extends Serializable {
    /** True when the value satisfies the constraint. */
    boolean isValidate(Object value);
}
