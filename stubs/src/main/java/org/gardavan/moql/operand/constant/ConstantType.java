/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): kinds of literal. */
package org.gardavan.moql.operand.constant;

public enum ConstantType {
    STRING, LONG, DOUBLE, BOOLEAN, NULL
}
