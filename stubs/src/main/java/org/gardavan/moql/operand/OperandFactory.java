/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): parses expressions into operands. */
package org.gardavan.moql.operand;

import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.expression.member.MemberVisitor;

public interface OperandFactory {

    /**
     * Parses the text; a syntax error or an unknown function gives MoqlException.
     */
    Operand createOperand(String operand) throws MoqlException;

    /**
     * Registers only if the name is free; returns the class name already registered, or null.
     */
    String registFunction(String name, String className);

    /**
     * Registers or replaces; returns the previous class name, or null.
     */
    String forceRegistFunction(String name, String className);

    String unregistFunction(String name);

    void addMemberVisitor(MemberVisitor memberVisitor);
}
