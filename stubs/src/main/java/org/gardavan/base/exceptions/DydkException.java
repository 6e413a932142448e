/* Stand-in for the org.gardavan.base library (absent, not served by any registry): the checked base exception. */
package org.gardavan.base.exceptions;

import java.text.MessageFormat;

public class DydkException extends Exception {
    private static final long serialVersionUID = 1L;

    protected String exceptionCode;
    protected String[] exceptionParams;

    public DydkException(String message, Throwable cause) {
        super(message, cause);
    }

    public DydkException(String message) {
        super(message);
    }

    public DydkException(Throwable cause) {
        super(cause);
    }

    /** The message is the code with {0}, {1}... filled from the params. */
    public DydkException(String exceptionCode, String[] exceptionParams) {
        super(formatMessage(exceptionCode, exceptionParams));
        this.exceptionCode = exceptionCode;
        this.exceptionParams = exceptionParams;
    }

    public DydkException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(formatMessage(exceptionCode, exceptionParams), cause);
        this.exceptionCode = exceptionCode;
        this.exceptionParams = exceptionParams;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public String[] getExceptionParams() {
        return exceptionParams;
    }

    static String formatMessage(String code, String[] params) {
        if (code == null || params == null || params.length == 0) {
            return code;
        }
        return MessageFormat.format(code, (Object[]) params);
    }
}
