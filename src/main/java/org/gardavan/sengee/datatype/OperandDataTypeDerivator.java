/*
 * Infers the data type an operand will produce without evaluating it. derivate dispatches on the
 * operand's class. Constants are typed by their constant type, variables and member accesses by
 * looking their name up in a caller-supplied map, functions by their declared return type, and
 * expressions by their kind, recursing through parentheses. Unknown operands, other constant types
 * and unmapped variable names raise IllegalArgumentException.
 */
package org.gardavan.sengee.datatype;

import java.util.Map;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.funcx.Funcx;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.constant.Constant;
import org.gardavan.moql.operand.constant.ConstantType;
import org.gardavan.moql.operand.expression.Expression;
import org.gardavan.moql.operand.expression.ExpressionType;
import org.gardavan.moql.operand.expression.ParenExpression;
import org.gardavan.moql.operand.expression.member.MemberVariableExpression;
import org.gardavan.moql.operand.function.Function;
import org.gardavan.moql.operand.variable.Variable;

public abstract class OperandDataTypeDerivator {

    public static DataType derivate(Operand operand, Map<String, DataType> variableTypeMap) {
        if (operand instanceof Constant) {
            return derivateConstant((Constant) operand);
        } else if (operand instanceof Variable || operand instanceof MemberVariableExpression) {
            return derivateVariable(operand.getName(), variableTypeMap);
        } else if (operand instanceof Function) {
            return derivateFunction((Function) operand);
        } else if (operand instanceof Expression) {
            return derivateExpression((Expression) operand, variableTypeMap);
        } else {
            throw new IllegalArgumentException(String.format("Unsupported operand type %s", operand.getOperandType().name()));
        }
    }

    protected static DataType derivateConstant(Constant constant) {
        if (constant.getConstantType() == ConstantType.LONG) {
            return DataTypeUtils.LONG_TYPE;
        } else if (constant.getConstantType() == ConstantType.DOUBLE) {
            return DataTypeUtils.DOUBLE_TYPE;
        } else if (constant.getConstantType() == ConstantType.BOOLEAN) {
            return DataTypeUtils.BOOLEAN_TYPE;
        } else if (constant.getConstantType() == ConstantType.STRING) {
            return DataTypeUtils.STRING_TYPE;
        }

        // Any constant type other than the four above, which the message treats as a null
        // constant, ends here.
        throw new IllegalArgumentException(String.format("Doesn't support null constant!"));
    }

    protected static DataType derivateVariable(String variableName, Map<String, DataType> variableTypeMap) {
        DataType dataType = variableTypeMap.get(variableName);
        if (dataType == null) {
            throw new IllegalArgumentException(String.format("There is no variable named %s!", variableName));
        }

        return dataType;
    }

    protected static DataType derivateFunction(Function func) {
        // Only Funcx functions declare a return type; any other function is assumed to yield a
        // double.
        if (func instanceof Funcx) {
            return ((Funcx) func).getReturnType();
        }

        return DataTypeUtils.DOUBLE_TYPE;
    }

    protected static DataType derivateExpression(Expression expression, Map<String, DataType> variableTypeMap) {
        if (expression.getExpressionType() == ExpressionType.ARITHMETIC) {
            // Arithmetic results are always taken as double, so 1 + 2 derives DOUBLE_TYPE even
            // though both constants derive LONG_TYPE.
            return DataTypeUtils.DOUBLE_TYPE;
        } else if (expression.getExpressionType() == ExpressionType.LOGIC ||
                expression.getExpressionType() == ExpressionType.RELATION) {
            return DataTypeUtils.BOOLEAN_TYPE;
        } else if (expression.getExpressionType() == ExpressionType.BITWISE) {
            // Bitwise results are taken as long.
            return DataTypeUtils.LONG_TYPE;
        } else if (expression.getExpressionType() == ExpressionType.PAREN) {
            // (x) derives whatever x derives; nested parentheses recurse once per level.
            return derivate(((ParenExpression) expression).getOperand(), variableTypeMap);
        }

        // Any other expression kind falls back to the generic object type.
        return DataTypeUtils.OBJECT_TYPE;
    }
}
