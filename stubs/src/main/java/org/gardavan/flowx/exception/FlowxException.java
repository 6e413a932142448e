/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): checked flow error. */
package org.gardavan.flowx.exception;

public class FlowxException extends Exception {
    private static final long serialVersionUID = 1L;

    public FlowxException(String message) {
        super(message);
    }

    public FlowxException(String message, Throwable cause) {
        super(message, cause);
    }

    public FlowxException(Throwable cause) {
        super(cause);
    }
}
