/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): upper(text), the text in upper case. */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Upper extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "upper";

    public Upper(List<Operand> parameters) {
        super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        String text = text(args[0]);
        return text == null ? null : text.toUpperCase();
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.STRING_TYPE;
    }
}
