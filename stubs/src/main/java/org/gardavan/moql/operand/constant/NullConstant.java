/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): the null literal. */
package org.gardavan.moql.operand.constant;

public class NullConstant extends AbstractConstant {
    private static final long serialVersionUID = 1L;

    public NullConstant() {
        super(ConstantType.NULL, null, "null");
    }
}
