/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): parse and translation failures. */
package org.gardavan.moql;

public class MoqlException extends Exception {
    private static final long serialVersionUID = 1L;

    public MoqlException(String message) {
        super(message);
    }

    public MoqlException(String message, Throwable cause) {
        super(message, cause);
    }

    public MoqlException(Throwable cause) {
        super(cause);
    }
}
