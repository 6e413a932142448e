/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): kinds of value constraint. */
package org.gardavan.datax.constraint;

public enum ConstraintType {
    /** props: min, max (numbers or comparable text), minInclusive, maxInclusive (default true). */
    RANGE,
    /** props: values (list). */
    ENUM,
    /** props: pattern. */
    REGEX,
    /** props: min, max length of the value's text. */
    LENGTH,
    NOT_NULL,
    /** Not null and not blank text. */
    NOT_EMPTY
}
