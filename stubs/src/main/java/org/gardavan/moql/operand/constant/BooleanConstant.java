/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a Boolean literal. */
package org.gardavan.moql.operand.constant;

public class BooleanConstant extends AbstractConstant {
    private static final long serialVersionUID = 1L;

    public BooleanConstant(Boolean value) {
        super(ConstantType.BOOLEAN, value, String.valueOf(value));
    }
}
