/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): checked failure of the RPC layer. */
package org.gardavan.yee.exception;

public class ConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
