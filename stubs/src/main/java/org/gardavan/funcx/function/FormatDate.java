/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): formatDate(date, pattern), the date
   as text (SimpleDateFormat pattern). */
package org.gardavan.funcx.function;

import java.util.Date;
import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class FormatDate extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "formatDate";

    public FormatDate(List<Operand> parameters) {
        super(FUNCTION_NAME, 2, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        Object value = args[0];
        if (value instanceof Number) {
            value = new Date(((Number) value).longValue());
        } else if (value instanceof String) {
            value = DataTypeUtils.createDatetime(((String) value).trim(), null);
        }
        return DataTypeUtils.toDatetimeString((Date) value, text(args[1]));
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.STRING_TYPE;
    }
}
