/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a Double literal. */
package org.gardavan.moql.operand.constant;

public class DoubleConstant extends AbstractConstant {
    private static final long serialVersionUID = 1L;

    public DoubleConstant(Double value) {
        super(ConstantType.DOUBLE, value, String.valueOf(value));
    }
}
