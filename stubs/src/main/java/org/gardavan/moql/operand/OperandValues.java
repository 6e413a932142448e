/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): value coercion, comparison and arithmetic shared by the operands. */
package org.gardavan.moql.operand;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public abstract class OperandValues {

    /**
     * Plain Java value of Gson primitives and nulls; other objects are returned unchanged.
     */
    public static Object unwrapJson(Object value) {
        if (value instanceof JsonNull) {
            return null;
        }
        if (value instanceof JsonPrimitive) {
            JsonPrimitive jp = (JsonPrimitive) value;
            if (jp.isBoolean()) {
                return jp.getAsBoolean();
            }
            if (jp.isNumber()) {
                return parseNumber(jp.getAsNumber().toString());
            }
            return jp.getAsString();
        }
        return value;
    }

    /**
     * Scalar form used when comparing: JSON primitives unwrapped, XML leaves and other nodes as
     * their text.
     */
    public static Object unwrap(Object value) {
        value = unwrapJson(value);
        if (value instanceof Element) {
            Element element = (Element) value;
            if (element.elements().isEmpty()) {
                return element.getText();
            }
            return value;
        }
        if (value instanceof Node) {
            return ((Node) value).getText();
        }
        return value;
    }

    /**
     * Long for integral text, Double otherwise; null if the text is no number.
     */
    public static Number parseNumber(String text) {
        String s = text.trim();
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                return Long.valueOf(s);
            }
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    public static boolean isIntegral(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte;
    }

    public static boolean isTrue(Object value) {
        return Boolean.TRUE.equals(unwrap(value));
    }

    /**
     * Number of the value: numbers as they are, numeric strings parsed, booleans as 1/0.
     */
    protected static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            Number n = parseNumber((String) value);
            if (n != null) {
                return n;
            }
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        throw new IllegalArgumentException(String.format("Value '%s' is not a number!", value));
    }

    /**
     * Compares two values; null when either is null. Numbers compare numerically (also against
     * numeric text), dates by time, booleans with boolean text, anything else by text.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Integer compare(Object left, Object right) {
        Object l = unwrap(left);
        Object r = unwrap(right);
        if (l == null || r == null) {
            return null;
        }
        if (l instanceof Number || r instanceof Number || (l instanceof Date && r instanceof Date)) {
            Number ln = l instanceof Date ? (Number) ((Date) l).getTime() : tryNumber(l);
            Number rn = r instanceof Date ? (Number) ((Date) r).getTime() : tryNumber(r);
            if (ln != null && rn != null) {
                if (isIntegral(ln) && isIntegral(rn)) {
                    return Long.compare(ln.longValue(), rn.longValue());
                }
                return Double.compare(ln.doubleValue(), rn.doubleValue());
            }
        }
        if (l instanceof Boolean && r instanceof String) {
            r = Boolean.valueOf((String) r);
        } else if (r instanceof Boolean && l instanceof String) {
            l = Boolean.valueOf((String) l);
        }
        if (l.getClass() == r.getClass() && l instanceof Comparable) {
            return ((Comparable) l).compareTo(r);
        }
        return l.toString().compareTo(r.toString());
    }

    protected static Number tryNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            return parseNumber((String) value);
        }
        return null;
    }

    public static boolean isEqual(Object left, Object right) {
        Integer c = compare(left, right);
        return c != null && c == 0;
    }

    /**
     * The items of a collection-like value (Collection, Java array, JsonArray); a single value is a
     * list of one.
     */
    public static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value instanceof JsonArray) {
            for (JsonElement je : (JsonArray) value) {
                list.add(je);
            }
        } else if (value != null && value.getClass().isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                list.add(Array.get(value, i));
            }
        } else {
            return Collections.singletonList(value);
        }
        return list;
    }

    /**
     * Binary arithmetic (+ - * / %); a null left side means the unary form. Any null operand gives
     * null. "+" joins text when either side is a string.
     */
    public static Object arithmetic(String operator, Object left, Object right, boolean unary) {
        Object r = unwrap(right);
        if (unary) {
            if (r == null) {
                return null;
            }
            Number n = toNumber(r);
            if ("+".equals(operator)) {
                return n;
            }
            return isIntegral(n) ? (Object) (-n.longValue()) : (Object) (-n.doubleValue());
        }
        Object l = unwrap(left);
        if (l == null || r == null) {
            return null;
        }
        if ("+".equals(operator) && (isText(l) || isText(r))) {
            return l.toString() + r.toString();
        }
        Number ln = toNumber(l);
        Number rn = toNumber(r);
        boolean integral = isIntegral(ln) && isIntegral(rn);
        switch (operator) {
        case "+":
            return integral ? (Object) (ln.longValue() + rn.longValue()) : (Object) (ln.doubleValue() + rn.doubleValue());
        case "-":
            return integral ? (Object) (ln.longValue() - rn.longValue()) : (Object) (ln.doubleValue() - rn.doubleValue());
        case "*":
            return integral ? (Object) (ln.longValue() * rn.longValue()) : (Object) (ln.doubleValue() * rn.doubleValue());
        case "/":
            return ln.doubleValue() / rn.doubleValue();
        case "%":
            if (integral && rn.longValue() != 0) {
                return ln.longValue() % rn.longValue();
            }
            return ln.doubleValue() % rn.doubleValue();
        default:
            throw new IllegalArgumentException("Unknown arithmetic operator " + operator);
        }
    }

    protected static boolean isText(Object value) {
        return value instanceof String || value instanceof Character;
    }

    /**
     * Bitwise operators (&amp; | ^ &lt;&lt; &gt;&gt; ~) over long values; null operands give null.
     */
    public static Object bitwise(String operator, Object left, Object right, boolean unary) {
        Object r = unwrap(right);
        if (r == null) {
            return null;
        }
        long rv = toNumber(r).longValue();
        if (unary) {
            return ~rv;
        }
        Object l = unwrap(left);
        if (l == null) {
            return null;
        }
        long lv = toNumber(l).longValue();
        switch (operator) {
        case "&":
            return lv & rv;
        case "|":
            return lv | rv;
        case "^":
            return lv ^ rv;
        case "<<":
            return lv << rv;
        case ">>":
            return lv >> rv;
        default:
            throw new IllegalArgumentException("Unknown bitwise operator " + operator);
        }
    }
}
