/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): now(), the current time. */
package org.gardavan.funcx.function;

import java.util.Date;
import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Now extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "now";

    public Now(List<Operand> parameters) {
        super(FUNCTION_NAME, 0, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        return new Date();
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.TIMESTAMP_TYPE;
    }
}
