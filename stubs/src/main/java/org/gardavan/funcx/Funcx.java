/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): a function that declares the type
   of its result. */
package org.gardavan.funcx;

import org.gardavan.base.types.DataType;

public interface Funcx {
    DataType getReturnType();
}
