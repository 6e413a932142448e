/* Stand-in for the org.gardavan.base library (absent, not served by any registry): access to a resource was refused. */
package org.gardavan.base.exceptions;

public class NoPermissionException extends DydkException {
    private static final long serialVersionUID = 1L;

    public NoPermissionException(String message) {
        super(message);
    }

    public NoPermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
