/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a function call operand. */
package org.gardavan.moql.operand.function;

import java.util.List;

import org.gardavan.moql.Operand;

public interface Function extends Operand {

    List<Operand> getParameters();

    /**
     * The accumulated value of aggregating functions; null for plain functions.
     */
    Object getValue();
}
