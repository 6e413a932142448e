/*
 * Compiles expression strings into MOQL operands through one shared static factory, which is
 * loaded with every funcx function and then with a fixed set of aggregation names. Preparing an
 * operand binds it to a row set's column names and walks its tree to collect aggregation functions
 * keyed by their text. It then runs each distinct aggregation once over the whole row set.
 * Repeated aggregations with the same text are bound to the first instance instead of being
 * computed again. After preparation, operate evaluates the operand against one row of data and
 * returns the result as a double.
 */
package org.gardavan.sengee.moxpr.main;

import java.util.HashMap;
import java.util.Map;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.funcx.main.FuncxRegister;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandFactory;
import org.gardavan.moql.operand.constant.Constant;
import org.gardavan.moql.operand.expression.AbstractOperationExpression;
import org.gardavan.moql.operand.expression.OperandsExpression;
import org.gardavan.moql.operand.expression.ParenExpression;
import org.gardavan.moql.operand.expression.RangeExpression;
import org.gardavan.moql.operand.expression.array.ArrayExpression;
import org.gardavan.moql.operand.expression.logic.AndExpression;
import org.gardavan.moql.operand.expression.logic.NotExpression;
import org.gardavan.moql.operand.expression.logic.OrExpression;
import org.gardavan.moql.operand.expression.member.MemberFunctionExpression;
import org.gardavan.moql.operand.expression.member.MemberVariableExpression;
import org.gardavan.moql.operand.expression.relation.AbstractRelationExpression;
import org.gardavan.moql.operand.factory.OperandFactoryImpl;
import org.gardavan.moql.operand.function.Function;
import org.gardavan.moql.operand.variable.SingleVariable;
import org.gardavan.sengee.moxpr.MoxprAggregationFunction;
import org.gardavan.sengee.moxpr.MoxprException;
import org.gardavan.sengee.moxpr.function.MoxprCount;
import org.gardavan.sengee.moxpr.function.MoxprFirst;
import org.gardavan.sengee.moxpr.function.MoxprFirstNotNull;
import org.gardavan.sengee.moxpr.function.MoxprIndex;
import org.gardavan.sengee.moxpr.function.MoxprKurtosis;
import org.gardavan.sengee.moxpr.function.MoxprLast;
import org.gardavan.sengee.moxpr.function.MoxprLastNotNull;
import org.gardavan.sengee.moxpr.function.MoxprMax;
import org.gardavan.sengee.moxpr.function.MoxprMean;
import org.gardavan.sengee.moxpr.function.MoxprMedian;
import org.gardavan.sengee.moxpr.function.MoxprMin;
import org.gardavan.sengee.moxpr.function.MoxprMode;
import org.gardavan.sengee.moxpr.function.MoxprPercentile;
import org.gardavan.sengee.moxpr.function.MoxprSkewness;
import org.gardavan.sengee.moxpr.function.MoxprStandardDeviation;
import org.gardavan.sengee.moxpr.function.MoxprSum;
import org.gardavan.sengee.moxpr.function.MoxprVariance;

public abstract class Moxpr
{
    /**
     * Built once in the static initializer and used by every create method, so all expressions see
     * the same set of registered function names.
     */
    protected static OperandFactory operandFactory;

    static
    {
        operandFactory = new OperandFactoryImpl();
        // Runs before the aggregation registrations below, so for a name present in both sets the
        // aggregation registration is the last one applied.
        registFuncx(operandFactory);

        operandFactory.forceRegistFunction("count",
                MoxprCount.class.getName());
        operandFactory.forceRegistFunction("kurtosis",
                MoxprKurtosis.class.getName());
        operandFactory.forceRegistFunction("max", MoxprMax.class.getName());
        operandFactory.forceRegistFunction("mean", MoxprMean.class.getName());
        // "avg" and "mean" map to the same class, so both names produce the same aggregation
        // behaviour.
        operandFactory.forceRegistFunction("avg", MoxprMean.class.getName());
        operandFactory.forceRegistFunction("median",
                MoxprMedian.class.getName());
        operandFactory.forceRegistFunction("min", MoxprMin.class.getName());
        operandFactory.forceRegistFunction("mode", MoxprMode.class.getName());
        operandFactory.forceRegistFunction("percentile",
                MoxprPercentile.class.getName());
        operandFactory.forceRegistFunction("skewness",
                MoxprSkewness.class.getName());
        operandFactory.forceRegistFunction("standardDeviation",
                MoxprStandardDeviation.class.getName());
        operandFactory.forceRegistFunction("sum", MoxprSum.class.getName());
        operandFactory.forceRegistFunction("variance",
                MoxprVariance.class.getName());
        operandFactory.forceRegistFunction("first", MoxprFirst.class.getName());
        operandFactory.forceRegistFunction("firstNotNull",
                MoxprFirstNotNull.class.getName());
        operandFactory
                .forceRegistFunction("last", MoxprLast.class.getName());
        operandFactory.forceRegistFunction("lastNotNull",
                MoxprLastNotNull.class.getName());
        operandFactory
                .forceRegistFunction("index", MoxprIndex.class.getName());
    }

    protected static void registFuncx(OperandFactory operandFactory)
    {
        // Each entry maps a function name to a class name and is passed to the factory unchanged.
        Map<String, String> funcMap = FuncxRegister.getAllFunctions();
        for (Map.Entry<String, String> entry : funcMap.entrySet())
        {
            operandFactory.forceRegistFunction(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only parses the expression: the operand is neither bound to columns nor are its aggregations
     * computed, so it must still go through prepare before operate. Parser failures are rethrown
     * wrapped in MoxprException.
     */
    public static Operand createMoxprOperand(String moxpr)
            throws MoxprException
    {
        try
        {
            return operandFactory.createOperand(moxpr);
        } catch (MoqlException e)
        {
            throw new MoxprException(e);
        }
    }

    /**
     * Parses and prepares in one step for a RowSet; only the parse can raise MoxprException, while
     * an unsupported operand surfaces as an unchecked exception from prepare.
     */
    public static Operand createAndPrepare(String moxpr, RowSet rowSet)
            throws MoxprException
    {
        try
        {
            Operand operand = operandFactory.createOperand(moxpr);
            return prepare(operand, rowSet);
        } catch (MoqlException e)
        {
            throw new MoxprException(e);
        }
    }

    /**
     * Binding and collection must finish before preOperate, because the aggregations to run are
     * only known after the tree walk. The map is local to this call, so aggregations are never
     * shared between separate prepare calls. The same operand instance is returned, now prepared.
     */
    public static Operand prepare(Operand operand, RowSet rowSet)
    {
        String[] columnNames = ColumnSetMetadataUtils
                .getColumnNames(rowSet.getColumnSetMetadata());
        // Keyed by the operand's text, so "sum(a)" appearing twice in one expression yields a
        // single entry.
        Map<String, MoxprAggregationFunction> functionMap = new HashMap();
        initOperand(operand, columnNames, functionMap);
        preOperate(functionMap, rowSet);
        return operand;
    }

    protected static void preOperate(
            Map<String, MoxprAggregationFunction> functionMap, RowSet rowSet)
    {
        // Each distinct aggregation runs over the full row set exactly once here; with no
        // aggregations in the expression the map is empty and nothing runs.
        for (MoxprAggregationFunction function : functionMap.values())
        {
            function.operate(rowSet);
        }
    }

    /**
     * Same flow as the RowSet overload, but for a PlRowSet.
     */
    public static Operand createAndPrepare(String moxpr, PlRowSet rowSet)
            throws MoxprException
    {
        try
        {
            Operand operand = operandFactory.createOperand(moxpr);
            return prepare(operand, rowSet);
        } catch (MoqlException e)
        {
            throw new MoxprException(e);
        }
    }

    /**
     * Mirrors the RowSet version: bind and collect first, then run the collected aggregations over
     * this PlRowSet.
     */
    public static Operand prepare(Operand operand, PlRowSet rowSet)
    {
        String[] columnNames = ColumnSetMetadataUtils
                .getColumnNames(rowSet.getColumnSetMetadata());
        Map<String, MoxprAggregationFunction> functionMap = new HashMap();
        initOperand(operand, columnNames, functionMap);
        preOperate(functionMap, rowSet);
        return operand;
    }

    protected static void preOperate(
            Map<String, MoxprAggregationFunction> functionMap, PlRowSet rowSet)
    {
        for (MoxprAggregationFunction function : functionMap.values())
        {
            function.operate(rowSet);
        }
    }

    /**
     * Walks the operand tree recursively, binding each node and registering aggregation functions
     * into functionMap.
     */
    protected static void initOperand(Operand operand, String[] columnNames,
            Map<String, MoxprAggregationFunction> functionMap)
    {
        // Every visited node is bound before its type is checked, including a node that is
        // rejected by the branch below.
        operand.bind(columnNames);
        if (operand instanceof MoxprAggregationFunction)
        {
            // For "sum(a) / sum(a)" the first sum(a) is stored, and the second finds it and is
            // bound to it, so preOperate computes only the stored one. The parameters of an
            // aggregation are not walked from this branch.
            MoxprAggregationFunction function = functionMap
                    .get(operand.toString());
            if (function == null)
            {
                functionMap.put(operand.toString(),
                        (MoxprAggregationFunction) operand);
            } else
            {
                ((MoxprAggregationFunction) operand)
                        .bindEntityFunction(function);
            }
        } else if (operand instanceof SingleVariable
                || operand instanceof Constant
                || operand instanceof ArrayExpression)
        {
            // leaf operands need no further initialization
        } else if (operand instanceof NotExpression
                || operand instanceof AndExpression
                || operand instanceof OrExpression
                || operand instanceof AbstractRelationExpression
                || operand instanceof OperandsExpression
                || operand instanceof RangeExpression)
        {
            // Logical, relational, operand-list and range expressions are rejected with an
            // unchecked exception, which the create methods do not wrap in MoxprException.
            throw new UnsupportedOperationException(String
                    .format("Unsupport operand %s", operand.toString()));
        } else if (operand instanceof MemberFunctionExpression)
        {
            // Both the target and the member are walked, so aggregations nested in either part are
            // collected.
            initOperand(((MemberFunctionExpression) operand).getTarget(),
                    columnNames, functionMap);
            initOperand(((MemberFunctionExpression) operand).getMember(),
                    columnNames, functionMap);
        } else if (operand instanceof MemberVariableExpression)
        {
            // Only the target is walked for a member variable access.
            initOperand(((MemberVariableExpression) operand).getTarget(),
                    columnNames, functionMap);
        } else if (operand instanceof AbstractOperationExpression)
        {
            AbstractOperationExpression expr = (AbstractOperationExpression) operand;
            // Either side may be null, so each side is visited only when it is present.
            if (expr.getLeftOperand() != null)
            {
                initOperand(expr.getLeftOperand(), columnNames, functionMap);
            }
            if (expr.getRightOperand() != null)
            {
                initOperand(expr.getRightOperand(), columnNames, functionMap);
            }
        } else if (operand instanceof ParenExpression)
        {
            ParenExpression expr = (ParenExpression) operand;
            initOperand(expr.getOperand(), columnNames, functionMap);
        } else if (operand instanceof Function)
        {
            // Walking the parameters lets an aggregation nested in another function, such as
            // sum(a) inside abs(sum(a)), be collected and precomputed.
            Function func = (Function) operand;
            for (Operand param : func.getParameters())
            {
                initOperand(param, columnNames, functionMap);
            }
        }
    }

    /**
     * Expects an operand that has already been prepared, so its aggregation values are ready; data
     * is a single row matched against the bound column names.
     */
    public static double operate(Operand operand, Object[] data)
    {
        // The raw result of the operand is converted with null passed as the second argument, and
        // the converted double is returned.
        return DataTypeUtils.convert2Double(operand.operate(data), null);
    }

}
