/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a parsed expression node. */
package org.gardavan.moql;

import java.io.Serializable;

import org.gardavan.moql.operand.OperandType;

public interface Operand extends Serializable {

    /**
     * Variable: its name; member variable: the dotted path; function: the function name;
     * constant and expression: the literal or canonical text.
     */
    String getName();

    OperandType getOperandType();

    /**
     * Evaluates against named entities; unknown names give null.
     */
    Object operate(EntityMap entityMap);

    /**
     * Evaluates against a row; variables read the position given by bind, or null when unbound.
     */
    Object operate(Object[] entityArray);

    /**
     * Maps variable names to positions in the arrays given to operate(Object[]).
     */
    void bind(String[] entityNames);
}
