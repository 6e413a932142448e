/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): round(x[, digits]), x rounded half up to that many decimals (0 by default). */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Round extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "round";

    public Round(List<Operand> parameters) {
        super(FUNCTION_NAME, -1, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        Number value = number(args[0]);
        if (value == null) {
            return null;
        }
        int digits = args.length > 1 ? number(args[1]).intValue() : 0;
        return java.math.BigDecimal.valueOf(value.doubleValue())
                .setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.DOUBLE_TYPE;
    }
}
