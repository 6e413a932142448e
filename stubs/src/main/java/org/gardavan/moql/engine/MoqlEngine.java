/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): static entry for conditions and operands, with its own function registry. */
package org.gardavan.moql.engine;

import org.gardavan.moql.Filter;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandFactory;
import org.gardavan.moql.operand.factory.OperandFactoryImpl;

public abstract class MoqlEngine {
    protected static OperandFactory operandFactory = new OperandFactoryImpl();

    /**
     * Compiles a condition such as "triggerId = 'j1' and x > 1". A blank condition matches
     * everything.
     */
    public static Filter createFilter(String condition) throws MoqlException {
        if (condition == null || condition.trim().isEmpty()) {
            return new OperandFilter(null);
        }
        return new OperandFilter(operandFactory.createOperand(condition));
    }

    public static Operand createOperand(String operand) throws MoqlException {
        return operandFactory.createOperand(operand);
    }

    /**
     * Registers only if the name is free; returns the class name already registered, or null.
     */
    public static String registFunction(String name, String className) {
        return operandFactory.registFunction(name, className);
    }
}
