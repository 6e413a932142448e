/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a Long literal. */
package org.gardavan.moql.operand.constant;

public class LongConstant extends AbstractConstant {
    private static final long serialVersionUID = 1L;

    public LongConstant(Long value) {
        super(ConstantType.LONG, value, String.valueOf(value));
    }
}
