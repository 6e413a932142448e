/*
 * Keeps one shared operand factory in which every function from FuncxRegister is registered
 * through forceRegistFunction, by name and value, during class initialization, so that each
 * createOperand call parses expressions with those functions already available.
 */
package org.gardavan.sengee.util;

import java.util.Map;

import org.gardavan.funcx.main.FuncxRegister;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandFactory;
import org.gardavan.moql.operand.factory.OperandFactoryImpl;

public class SengeeOperandUtils {
	protected static OperandFactory operandFactory = new OperandFactoryImpl();

	static {
		registFuncx(operandFactory);
	}

	protected static void registFuncx(OperandFactory operandFactory) {
		Map<String, String> funcMap = FuncxRegister.getAllFunctions();
		for (Map.Entry<String, String> entry : funcMap.entrySet()) {
			operandFactory.forceRegistFunction(entry.getKey(), entry.getValue());
		}
	}

	public static Operand createOperand(String operand) throws MoqlException {
		return operandFactory.createOperand(operand);
	}
}
