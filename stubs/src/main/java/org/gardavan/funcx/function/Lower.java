/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): lower(text), the text in lower case. */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Lower extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "lower";

    public Lower(List<Operand> parameters) {
        super(FUNCTION_NAME, 1, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        String text = text(args[0]);
        return text == null ? null : text.toLowerCase();
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.STRING_TYPE;
    }
}
