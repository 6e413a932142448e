/* Stand-in for the org.gardavan.yee library (absent, not served by any registry): checked failure of the RPC layer. */
package org.gardavan.yee.exception;

public class RegistrationException extends Exception {
    private static final long serialVersionUID = 1L;

    public RegistrationException(String message) {
        super(message);
    }

    public RegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RegistrationException(Throwable cause) {
        super(cause);
    }
}
