/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): concat(a, b, ...), the texts of the
   values joined (null values skipped). */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Concat extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "concat";

    public Concat(List<Operand> parameters) {
        super(FUNCTION_NAME, -1, parameters);
    }

    @Override
    protected Object compute(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg != null) {
                sb.append(DataTypeUtils.toString(arg, null));
            }
        }
        return sb.toString();
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.STRING_TYPE;
    }
}
