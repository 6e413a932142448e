/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): builds a constraintor from its type
   and JSON properties. */
package org.gardavan.datax.constraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class ConstraintorFactory {
    public static Constraintor createConstraintor(ConstraintType constraintType, Map<String, Object> props) {
        Map<String, Object> p = props == null ? Collections.<String, Object>emptyMap() : props;
        switch (constraintType) {
        case RANGE:
            return new RangeConstraintor(p.get("min"), p.get("max"), !Boolean.FALSE.equals(toBoolean(p.get("minInclusive"))),
                    !Boolean.FALSE.equals(toBoolean(p.get("maxInclusive"))));
        case ENUM:
            return new EnumConstraintor(p.get("values"));
        case REGEX:
            return new RegexConstraintor((String) p.get("pattern"));
        case LENGTH:
            return new LengthConstraintor(toNumber(p.get("min")), toNumber(p.get("max")));
        case NOT_NULL:
            return value -> value != null;
        case NOT_EMPTY:
            return value -> value != null && !value.toString().trim().isEmpty();
        default:
            throw new IllegalArgumentException("Unsupported constraint type " + constraintType);
        }
    }

    protected static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString().trim());
    }

    /** A number, or text holding one; anything else gives null. */
    protected static Double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Values compare as numbers when both are numbers, otherwise as text. */
    protected static class RangeConstraintor implements Constraintor {
        private static final long serialVersionUID = 1L;

        protected Object min;
        protected Object max;
        protected boolean minInclusive;
        protected boolean maxInclusive;

        protected RangeConstraintor(Object min, Object max, boolean minInclusive, boolean maxInclusive) {
            this.min = min;
            this.max = max;
            this.minInclusive = minInclusive;
            this.maxInclusive = maxInclusive;
        }

        @Override
        public boolean isValidate(Object value) {
            if (value == null) {
                return false;
            }
            if (min != null) {
                int c = compare(value, min);
                if (c < 0 || (c == 0 && !minInclusive)) {
                    return false;
                }
            }
            if (max != null) {
                int c = compare(value, max);
                if (c > 0 || (c == 0 && !maxInclusive)) {
                    return false;
                }
            }
            return true;
        }

        protected int compare(Object value, Object bound) {
            Double v = toNumber(value);
            Double b = toNumber(bound);
            if (v != null && b != null) {
                return Double.compare(v, b);
            }
            return value.toString().compareTo(bound.toString());
        }
    }

    /** The value's text must be the text of one of the values. */
    protected static class EnumConstraintor implements Constraintor {
        private static final long serialVersionUID = 1L;

        protected List<String> values = new ArrayList<String>();

        protected EnumConstraintor(Object values) {
            if (values instanceof Collection) {
                for (Object v : (Collection<?>) values) {
                    this.values.add(toText(v));
                }
            } else if (values != null) {
                for (String v : values.toString().split(",")) {
                    this.values.add(v.trim());
                }
            }
        }

        @Override
        public boolean isValidate(Object value) {
            return value != null && values.contains(toText(value));
        }

        /** Integral numbers without a fraction, so that 1 and 1.0 (as JSON reads it) agree. */
        protected String toText(Object v) {
            if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
                return String.valueOf(((Number) v).longValue());
            }
            return String.valueOf(v);
        }
    }

    protected static class RegexConstraintor implements Constraintor {
        private static final long serialVersionUID = 1L;

        protected Pattern pattern;

        protected RegexConstraintor(String pattern) {
            this.pattern = Pattern.compile(pattern);
        }

        @Override
        public boolean isValidate(Object value) {
            return value != null && pattern.matcher(value.toString()).matches();
        }
    }

    protected static class LengthConstraintor implements Constraintor {
        private static final long serialVersionUID = 1L;

        protected Double min;
        protected Double max;

        protected LengthConstraintor(Double min, Double max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean isValidate(Object value) {
            if (value == null) {
                return false;
            }
            int length = value.toString().length();
            return (min == null || length >= min) && (max == null || length <= max);
        }
    }
}
