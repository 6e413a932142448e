/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): kinds of operand. */
package org.gardavan.moql.operand;

public enum OperandType {
    CONSTANT, VARIABLE, FUNCTION, EXPRESSION
}
