/* Stand-in for the org.gardavan.lang library (absent, not served by any registry): exception helpers. */
package org.gardavan.lang.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class ExceptionUtils {
    /** The stack trace as printStackTrace writes it. */
    public static String stackTrace2String(Throwable t) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
