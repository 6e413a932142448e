/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): kinds of expression. */
package org.gardavan.moql.operand.expression;

public enum ExpressionType {
    ARITHMETIC, LOGIC, RELATION, BITWISE, PAREN, MEMBER, ARRAY, OPERANDS, RANGE
}
