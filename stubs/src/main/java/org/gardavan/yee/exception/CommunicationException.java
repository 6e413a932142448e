/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): checked failure of the RPC layer. */
package org.gardavan.yee.exception;

public class CommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CommunicationException(Throwable cause) {
        super(cause);
    }
}
