/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): checked failure of the dispatcher. */
package org.gardavan.wangee.exception;

public class WangeeException extends Exception {
    private static final long serialVersionUID = 1L;

    public WangeeException(String message) {
        super(message);
    }

    public WangeeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WangeeException(Throwable cause) {
        super(cause);
    }
}
