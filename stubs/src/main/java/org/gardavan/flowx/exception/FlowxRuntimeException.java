/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): unchecked flow error. */
package org.gardavan.flowx.exception;

public class FlowxRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FlowxRuntimeException(String message) {
        super(message);
    }

    public FlowxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
