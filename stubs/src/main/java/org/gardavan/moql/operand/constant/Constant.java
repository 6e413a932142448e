/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a literal operand. */
package org.gardavan.moql.operand.constant;

import org.gardavan.moql.Operand;

public interface Constant extends Operand {

    ConstantType getConstantType();
}
