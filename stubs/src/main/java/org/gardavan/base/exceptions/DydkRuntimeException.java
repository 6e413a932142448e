/* Stand-in for the org.gardavan.base library (absent, not served by any registry): the unchecked base exception. */
package org.gardavan.base.exceptions;

public class DydkRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    protected String exceptionCode;
    protected String[] exceptionParams;

    public DydkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DydkRuntimeException(String message) {
        super(message);
    }

    public DydkRuntimeException(Throwable cause) {
        super(cause);
    }

    /** The message is the code with {0}, {1}... filled from the params. */
    public DydkRuntimeException(String exceptionCode, String[] exceptionParams) {
        super(DydkException.formatMessage(exceptionCode, exceptionParams));
        this.exceptionCode = exceptionCode;
        this.exceptionParams = exceptionParams;
    }

    public DydkRuntimeException(String exceptionCode, String[] exceptionParams, Throwable cause) {
        super(DydkException.formatMessage(exceptionCode, exceptionParams), cause);
        this.exceptionCode = exceptionCode;
        this.exceptionParams = exceptionParams;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public String[] getExceptionParams() {
        return exceptionParams;
    }
}
