/*
 * Static front end over a single shared OperandFactoryImpl that parses expression strings into
 * operands. Member visitors and function classes registered here go into that one static factory,
 * so they affect later parses for every caller in the process. Registrations should be made before
 * creating expressions that depend on them.
 */
package org.gardavan.sengee.datax.util;

import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandFactory;
import org.gardavan.moql.operand.expression.member.MemberVisitor;
import org.gardavan.moql.operand.factory.OperandFactoryImpl;

public abstract class ExpressionFactory {

    protected static OperandFactory operandFactory = new OperandFactoryImpl();

    public static Operand createExpression(String expression) throws MoqlException {
        return operandFactory.createOperand(expression);
    }

    public static void addMemberVisitor(MemberVisitor memberVisitor) {
        operandFactory.addMemberVisitor(memberVisitor);
    }

    public static String forceRegistFunction(String name, String className) {
        return operandFactory.forceRegistFunction(name, className);
    }

    public static String registFunction(String name, String className) {
        return operandFactory.registFunction(name, className);
    }

    public static String unregistFunction(String name) {
        return operandFactory.unregistFunction(name);
    }
}
