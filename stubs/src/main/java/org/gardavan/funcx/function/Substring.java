/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): substring(text, begin[, end]),
   0-based like String.substring, clipped to the text. */
package org.gardavan.funcx.function;

import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;

public class Substring extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "substring";

    public Substring(List<Operand> parameters) {
        super(FUNCTION_NAME, -1, parameters);
        if (parameters.size() < 2 || parameters.size() > 3) {
            throw new IllegalArgumentException("substring takes a text, a begin and an optional end!");
        }
    }

    @Override
    protected Object compute(Object[] args) {
        String text = text(args[0]);
        if (text == null) {
            return null;
        }
        int begin = Math.min(Math.max(number(args[1]).intValue(), 0), text.length());
        int end = args.length > 2 ? Math.min(Math.max(number(args[2]).intValue(), begin), text.length())
                : text.length();
        return text.substring(begin, end);
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.STRING_TYPE;
    }
}
