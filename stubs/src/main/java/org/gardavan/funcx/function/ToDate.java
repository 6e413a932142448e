/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): toDate(text[, pattern]), the text
   parsed as a date (DataTypeUtils.createDatetime); null stays null. */
package org.gardavan.funcx.function;

import java.util.Date;
import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class ToDate extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "toDate";

    public ToDate(List<Operand> parameters) {
        super(FUNCTION_NAME, -1, parameters);
        if (parameters.size() < 1 || parameters.size() > 2) {
            throw new IllegalArgumentException("toDate takes a text and an optional pattern!");
        }
    }

    @Override
    protected Object compute(Object[] args) {
        if (args[0] == null || args[0] instanceof Date) {
            return args[0];
        }
        return DataTypeUtils.createDatetime(args[0].toString().trim(), args.length > 1 ? text(args[1]) : null);
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.TIMESTAMP_TYPE;
    }
}
