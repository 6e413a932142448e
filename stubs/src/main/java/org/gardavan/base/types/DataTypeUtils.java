/* Stand-in for the org.gardavan.base library (absent, not served by any registry): the shared simple types (compared
   with ==), building types from names or their text form, and converting values to and from text. */
package org.gardavan.base.types;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.Gson;

public abstract class DataTypeUtils {
    public static final DataType NULL_TYPE = new DataType(DataTypeName.Null);
    public static final DataType BOOLEAN_TYPE = new DataType(DataTypeName.Boolean);
    public static final DataType INTEGER_TYPE = new DataType(DataTypeName.Integer);
    public static final DataType LONG_TYPE = new DataType(DataTypeName.Long);
    public static final DataType FLOAT_TYPE = new DataType(DataTypeName.Float);
    public static final DataType DOUBLE_TYPE = new DataType(DataTypeName.Double);
    public static final DataType STRING_TYPE = new DataType(DataTypeName.String);
    public static final DataType TIMESTAMP_TYPE = new DataType(DataTypeName.Datetime);
    public static final DataType BINARY_TYPE = new DataType(DataTypeName.Binary);
    public static final DataType ENUM_TYPE = new DataType(DataTypeName.Enum);
    public static final DataType OBJECT_TYPE = new ObjectType(Object.class);
    /** A one-dimensional float array (a vector embedding). */
    public static final DataType EMBEDDING_TYPE = new NDArrayType(1, FLOAT_TYPE);

    public static final String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected static final String[] DATETIME_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

    protected static final Pattern INTEGER_PATTERN = Pattern.compile("[+-]?\\d+");
    protected static final Pattern DECIMAL_PATTERN = Pattern
            .compile("[+-]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][+-]?\\d+)?");

    protected static final Gson GSON = new Gson();

    /** Simple names give the shared constants; Array, Map and Struct are built from params and fields. */
    public static DataType createDataType(DataTypeName name, DataType[] params, TypeField[] fields) {
        switch (name) {
        case Array:
            return new ArrayType(params == null || params.length == 0 ? OBJECT_TYPE : params[0]);
        case Map:
            if (params == null || params.length < 2) {
                return new MapType(STRING_TYPE, OBJECT_TYPE);
            }
            return new MapType(params[0], params[1]);
        case Struct:
            return new StructType(fields == null ? new TypeField[0] : fields);
        default:
            return getSimpleType(name);
        }
    }

    /** Reads the text form written by DataType.getType(). */
    public static DataType createDataType(String type) {
        TypeParser parser = new TypeParser(type);
        DataType dataType = parser.parseType();
        parser.skipBlanks();
        if (parser.pos != type.length()) {
            throw new IllegalArgumentException(String.format("Invalid data type '%s'!", type));
        }
        return dataType;
    }

    protected static DataType getSimpleType(DataTypeName name) {
        switch (name) {
        case Null:
            return NULL_TYPE;
        case Boolean:
            return BOOLEAN_TYPE;
        case Integer:
            return INTEGER_TYPE;
        case Long:
            return LONG_TYPE;
        case Float:
            return FLOAT_TYPE;
        case Double:
            return DOUBLE_TYPE;
        case String:
            return STRING_TYPE;
        case Datetime:
            return TIMESTAMP_TYPE;
        case Binary:
            return BINARY_TYPE;
        case Enum:
            return ENUM_TYPE;
        case Object:
            return OBJECT_TYPE;
        default:
            throw new IllegalArgumentException(String.format("'%s' is not a simple data type!", name));
        }
    }

    /** The type of a value by its class. */
    public static DataType getType(Object value) {
        if (value == null) {
            return NULL_TYPE;
        }
        if (value instanceof String) {
            return STRING_TYPE;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return INTEGER_TYPE;
        }
        if (value instanceof Long || value instanceof BigInteger) {
            return LONG_TYPE;
        }
        if (value instanceof Float) {
            return FLOAT_TYPE;
        }
        if (value instanceof Double || value instanceof BigDecimal) {
            return DOUBLE_TYPE;
        }
        if (value instanceof Boolean) {
            return BOOLEAN_TYPE;
        }
        if (value instanceof Date) {
            return TIMESTAMP_TYPE;
        }
        if (value instanceof byte[]) {
            return BINARY_TYPE;
        }
        return OBJECT_TYPE;
    }

    /** The type a text stands for: true/false, an integer (long if too big), a decimal, else string. */
    public static DataType getType(String text) {
        if (text == null) {
            return NULL_TYPE;
        }
        String s = text.trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return BOOLEAN_TYPE;
        }
        if (INTEGER_PATTERN.matcher(s).matches()) {
            try {
                Integer.parseInt(s);
                return INTEGER_TYPE;
            } catch (NumberFormatException e) {
                try {
                    Long.parseLong(s);
                    return LONG_TYPE;
                } catch (NumberFormatException e2) {
                    return DOUBLE_TYPE;
                }
            }
        }
        if (DECIMAL_PATTERN.matcher(s).matches()) {
            return DOUBLE_TYPE;
        }
        return STRING_TYPE;
    }

    public static boolean isNumbericType(DataType dataType) {
        return dataType == INTEGER_TYPE || dataType == LONG_TYPE || dataType == FLOAT_TYPE
                || dataType == DOUBLE_TYPE;
    }

    /** Whether a null may stand for a value of this type (primitive-like numbers and booleans may not). */
    public static boolean isNullConvertable(DataTypeName name) {
        switch (name) {
        case Boolean:
        case Integer:
        case Long:
        case Float:
        case Double:
            return false;
        default:
            return true;
        }
    }

    public static Object createObject(String text, DataType dataType) {
        return createObject(text, dataType.getName(), null);
    }

    /** Parses text to the Java value of the type; format is a date or number pattern, null for the default. */
    public static Object createObject(String text, DataTypeName name, String format) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        switch (name) {
        case Null:
            return null;
        case Boolean:
            return Boolean.valueOf(s);
        case Integer:
            return format == null ? Integer.valueOf(s) : parseNumber(s, format).intValue();
        case Long:
            return format == null ? Long.valueOf(s) : parseNumber(s, format).longValue();
        case Float:
            return format == null ? Float.valueOf(s) : parseNumber(s, format).floatValue();
        case Double:
            return format == null ? Double.valueOf(s) : parseNumber(s, format).doubleValue();
        case Datetime:
            return createDatetime(s, format);
        case Binary:
            return Base64.getDecoder().decode(s);
        case Array:
            return GSON.fromJson(s, List.class);
        case Map:
        case Struct:
            return GSON.fromJson(s, Map.class);
        default:
            return text;
        }
    }

    /**
     * Converts a value to the Java class of the type, e.g. a double prediction to an Integer;
     * without a type the value is kept as it is.
     */
    public static Object convertTo(Object value, DataTypeName name, String format) {
        if (value == null || name == null) {
            return value;
        }
        if (value instanceof String && name != DataTypeName.String) {
            return createObject((String) value, name, format);
        }
        switch (name) {
        case String:
            return toString(value, format);
        case Boolean:
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            return value;
        case Integer:
            return toNumber(value).intValue();
        case Long:
            return toNumber(value).longValue();
        case Float:
            return toNumber(value).floatValue();
        case Double:
            return toNumber(value).doubleValue();
        case Datetime:
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            return value;
        case Binary:
            return value;
        default:
            return value;
        }
    }

    protected static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        throw new IllegalArgumentException(String.format("Cannot convert '%s' to a number!", value));
    }

    /** Number -> its double; text -> parsed; anything else or unparsable -> def (NaN when def is null). */
    public static double convert2Double(Object value, Double def) {
        double defValue = def == null ? Double.NaN : def;
        if (value == null) {
            return defValue;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Parses a date with the pattern; with a null pattern the usual ISO-like forms or epoch millis are tried. */
    public static Date createDatetime(String text, String pattern) {
        if (pattern != null) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(String.format("'%s' does not match date format '%s'!", text,
                        pattern), e);
            }
        }
        for (String format : DATETIME_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        if (INTEGER_PATTERN.matcher(text).matches()) {
            return new Date(Long.parseLong(text));
        }
        throw new IllegalArgumentException(String.format("'%s' is not a date time!", text));
    }

    public static String toDatetimeString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern == null ? DEFAULT_DATETIME_FORMAT : pattern).format(date);
    }

    /** Dates by the pattern, numbers by a decimal pattern when given, bytes as Base64, else String.valueOf. */
    public static String toString(Object value, String format) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return toDatetimeString((Date) value, format);
        }
        if (value instanceof Number && format != null) {
            return new DecimalFormat(format).format(value);
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        return String.valueOf(value);
    }

    protected static Number parseNumber(String text, String format) {
        try {
            return new DecimalFormat(format).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(String.format("'%s' does not match number format '%s'!", text,
                    format), e);
        }
    }

    /** Reads: NAME ['<' args '>'] ['{' field:type, ... '}'] */
    protected static class TypeParser {
        protected final String text;
        protected int pos;

        protected TypeParser(String text) {
            this.text = text;
        }

        protected DataType parseType() {
            String name = parseName();
            if (name.equals("NDArray")) {
                expect('<');
                int dimensions = Integer.parseInt(parseName());
                expect(',');
                DataType elementType = parseType();
                expect('>');
                if (dimensions == 1 && elementType == FLOAT_TYPE) {
                    return EMBEDDING_TYPE;
                }
                return new NDArrayType(dimensions, elementType);
            }
            DataTypeName typeName = DataTypeName.valueOf(name);
            switch (typeName) {
            case Array: {
                expect('<');
                DataType elementType = parseType();
                expect('>');
                return new ArrayType(elementType);
            }
            case Map: {
                expect('<');
                DataType keyType = parseType();
                expect(',');
                DataType valueType = parseType();
                expect('>');
                return new MapType(keyType, valueType);
            }
            case Object:
                if (peek() == '<') {
                    expect('<');
                    String declarationName = parseName();
                    expect('>');
                    return new ObjectType(declarationName);
                }
                return OBJECT_TYPE;
            case Struct: {
                String structName = null;
                if (peek() == '<') {
                    expect('<');
                    structName = parseName();
                    expect('>');
                }
                expect('{');
                List<TypeField> fields = new ArrayList<TypeField>();
                if (peek() != '}') {
                    do {
                        String fieldName = parseName();
                        expect(':');
                        fields.add(new TypeField(fieldName, parseType()));
                    } while (accept(','));
                }
                expect('}');
                return new StructType(structName, fields.toArray(new TypeField[0]));
            }
            default:
                return getSimpleType(typeName);
            }
        }

        protected String parseName() {
            skipBlanks();
            int start = pos;
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$' && c != '-') {
                    break;
                }
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException(String.format("Invalid data type '%s' at %d!", text, pos));
            }
            return text.substring(start, pos);
        }

        protected char peek() {
            skipBlanks();
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        protected boolean accept(char c) {
            if (peek() == c) {
                pos++;
                return true;
            }
            return false;
        }

        protected void expect(char c) {
            if (!accept(c)) {
                throw new IllegalArgumentException(String.format("Invalid data type '%s': '%c' expected at %d!",
                        text, c, pos));
            }
        }

        protected void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
