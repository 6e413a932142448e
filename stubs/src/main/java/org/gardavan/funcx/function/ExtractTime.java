/* Stand-in for the org.gardavan.funcx library (absent, not served by any registry): extractTime(text[, lang]), the
   first date or date-time found in the text (txtx TimeExtractor), null if none; a date passes unchanged. */
package org.gardavan.funcx.function;

import java.util.Date;
import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.moql.Operand;
import org.gardavan.txtx.time.TimeExtractor;
import org.gardavan.txtx.time.TimeSegment;

public class ExtractTime extends AbstractScalarFuncx {
    private static final long serialVersionUID = 1L;

    public static final String FUNCTION_NAME = "extractTime";

    public ExtractTime(List<Operand> parameters) {
        super(FUNCTION_NAME, -1, parameters);
        if (parameters.size() < 1 || parameters.size() > 2) {
            throw new IllegalArgumentException("extractTime takes a text and an optional language!");
        }
    }

    @Override
    protected Object compute(Object[] args) {
        Object value = args[0];
        if (value == null || value instanceof Date) {
            return value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String lang = args.length > 1 ? text(args[1]) : null;
        List<TimeSegment> segments = TimeExtractor.extract(value.toString(), lang);
        return segments.isEmpty() ? null : segments.get(0).getTime();
    }

    @Override
    public DataType getReturnType() {
        return DataTypeUtils.TIMESTAMP_TYPE;
    }
}
