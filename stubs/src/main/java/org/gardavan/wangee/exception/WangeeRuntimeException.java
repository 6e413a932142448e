/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): unchecked failure of the dispatcher. */
package org.gardavan.wangee.exception;

public class WangeeRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WangeeRuntimeException(String message) {
        super(message);
    }

    public WangeeRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WangeeRuntimeException(Throwable cause) {
        super(cause);
    }
}
