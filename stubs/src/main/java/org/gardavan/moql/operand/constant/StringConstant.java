/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a quoted text literal. */
package org.gardavan.moql.operand.constant;

public class StringConstant extends AbstractConstant {
    private static final long serialVersionUID = 1L;

    /**
     * The value is the unquoted text; the name is the quoted literal.
     */
    public StringConstant(String value) {
        super(ConstantType.STRING, value, "'" + value.replace("'", "''") + "'");
    }
}
