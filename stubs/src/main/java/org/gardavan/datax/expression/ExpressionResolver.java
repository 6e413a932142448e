/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): resolves a variable's expression,
   its ${name} placeholders taken from the context and its function calls evaluated by MoQL. */
package org.gardavan.datax.expression;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.Operand;
import org.gardavan.moql.operand.OperandFactory;
import org.gardavan.moql.operand.factory.OperandFactoryImpl;

public abstract class ExpressionResolver {
    protected static final String PREFIX = "${";
    protected static final String SUFFIX = "}";
    /** Entity names that stand for the placeholders in the MoQL text. */
    protected static final String PLACEHOLDER_ENTITY = "__p";
    protected static final Pattern FUNCTION_CALL = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*\\s*\\(");

    protected static final OperandFactory OPERAND_FACTORY = new OperandFactoryImpl();

    public static String forceRegistFunction(String name, String className) {
        return OPERAND_FACTORY.forceRegistFunction(name, className);
    }

    /**
     * An expression that is one placeholder gives the context's value itself. One with placeholders or function calls
     * is evaluated as a MoQL operand over the context, each placeholder standing for its value (e.g. "${a}-1" with a=5
     * gives 4); when that does not parse or gives null, the expression's text with the placeholders replaced is the
     * result. Any other expression is a literal text.
     */
    public static Object resolveExpression(String expression, Map<String, Object> context) {
        if (expression == null || expression.isEmpty()) {
            return expression;
        }
        Map<String, Object> values = context == null ? Collections.<String, Object>emptyMap() : context;
        String trimmed = expression.trim();
        if (trimmed.startsWith(PREFIX) && trimmed.endsWith(SUFFIX)
                && trimmed.indexOf(PREFIX, PREFIX.length()) < 0
                && trimmed.indexOf(SUFFIX) == trimmed.length() - SUFFIX.length()) {
            return values.get(trimmed.substring(PREFIX.length(), trimmed.length() - SUFFIX.length()));
        }
        boolean hasPlaceholder = expression.contains(PREFIX);
        if (hasPlaceholder || FUNCTION_CALL.matcher(expression).find()) {
            Object value = evaluate(expression, values);
            if (value != null) {
                return value;
            }
        }
        return hasPlaceholder ? PropertyPlaceholder.resolvePlaceholders(expression, values) : expression;
    }

    /** The MoQL value of the expression, or null when it does not parse or evaluate. */
    protected static Object evaluate(String expression, Map<String, Object> values) {
        Map<String, String> entityNames = new HashMap<String, String>();
        Map<String, Object> entities = new LinkedHashMap<String, Object>(values);
        StringBuilder text = new StringBuilder();
        int from = 0;
        int start = expression.indexOf(PREFIX);
        while (start >= 0) {
            int end = expression.indexOf(SUFFIX, start + PREFIX.length());
            if (end < 0) {
                break;
            }
            String name = expression.substring(start + PREFIX.length(), end);
            String entityName = entityNames.get(name);
            if (entityName == null) {
                entityName = PLACEHOLDER_ENTITY + entityNames.size();
                entityNames.put(name, entityName);
                entities.put(entityName, values.get(name));
            }
            text.append(expression, from, start).append(entityName);
            from = end + SUFFIX.length();
            start = expression.indexOf(PREFIX, from);
        }
        text.append(expression.substring(from));
        try {
            Operand operand = OPERAND_FACTORY.createOperand(text.toString());
            return operand.operate(new EntityMapImpl(entities));
        } catch (MoqlException | RuntimeException e) {
            return null;
        }
    }
}
