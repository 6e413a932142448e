/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): an operator or grouping over operands. */
package org.gardavan.moql.operand.expression;

import org.gardavan.moql.Operand;

public interface Expression extends Operand {

    ExpressionType getExpressionType();
}
